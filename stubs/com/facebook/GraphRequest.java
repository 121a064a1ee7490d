/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): a Graph API
 * request. Nothing can reach the Graph API here, so executeAsync answers later on the main looper
 * with a connection error (code -1) that names the method and path it could not reach.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.net.SocketTimeoutException;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String mGraphPath;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mGraphPath = graphPath;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public void executeAsync() {
        final String message = new SocketTimeoutException(
                "Graph API not reachable for " + mHttpMethod + " " + mGraphPath).toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(new GraphResponse(new FacebookRequestError(-1, message)));
                }
            }
        });
    }
}
