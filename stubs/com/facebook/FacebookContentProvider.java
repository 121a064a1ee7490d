/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): the content
 * provider whose class name the app looks up.
 */
package com.facebook;

public class FacebookContentProvider {
}
