/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): how the
 * log-in is made.
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK, WEB_ONLY, WEB_VIEW_ONLY, DEVICE_AUTH
}
