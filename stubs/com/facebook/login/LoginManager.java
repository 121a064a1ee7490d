/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): the log-in.
 * A log-in starts the log-in screen for result with the permissions, the kind and the behaviour;
 * an OK answer's token, user id and permissions become the current AccessToken. logOut clears it.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * One shared instance, made lazily under a lock, starts the log-in screen for result under request
 * code 0xFB00. The callback registered for that code turns an OK answer's extras into the current
 * AccessToken, which lasts expires_in seconds, or 60*24*3600 = 5,184,000 seconds when the answer
 * has none. logOut only clears the current token, while the SDK's logOut also clears the current
 * Profile.
 */
public class LoginManager {
    public static final String ACTION = "com.facebook.intent.LOGIN";
    public static final int REQUEST_CODE = 0xFB00;

    private static LoginManager sInstance = null;
    private LoginBehavior mLoginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        FacebookDialogBase.register(callbackManager, REQUEST_CODE, callback, new FacebookDialogBase.ResultBuilder<LoginResult>() {
            @Override
            public LoginResult build(Bundle extras) {
                String permissions = extras.getString("permissions", "");
                long expiresIn = extras.getLong("expires_in", 60L * 24 * 3600);
                AccessToken token = new AccessToken(extras.getString("access_token"), FacebookSdk.getApplicationId(),
                        extras.getString("user_id"),
                        permissions.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(permissions.split(",")),
                        new Date(System.currentTimeMillis() + expiresIn * 1000));
                AccessToken.setCurrentAccessToken(token);
                return new LoginResult(token);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, true);
    }

    private void logIn(Activity activity, Collection<String> permissions, boolean publish) {
        Intent intent = new Intent(ACTION)
                .putExtra("permissions", TextUtils.join(",", permissions))
                .putExtra("publish", publish)
                .putExtra("login_behavior", mLoginBehavior.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        mLoginBehavior = loginBehavior;
        return this;
    }
}
