/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): a log-in's
 * result.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    public LoginResult(AccessToken accessToken) {
    }
}
