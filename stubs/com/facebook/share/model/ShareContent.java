/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): content to
 * share.
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
