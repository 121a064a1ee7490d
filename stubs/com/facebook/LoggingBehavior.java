/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): what the
 * SDK logs.
 */
package com.facebook;

public enum LoggingBehavior {
    REQUESTS
}
