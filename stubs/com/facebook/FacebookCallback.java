/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): a result's
 * callback.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
