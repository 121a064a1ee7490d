/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): sharing
 * through the Graph API, which can't be reached here: the post's GraphRequest answers with its
 * connection error, given to the callback as a FacebookException.
 */
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareContent;

public class ShareApi {
    public static void share(ShareContent content, final FacebookCallback<Sharer.Result> callback) {
        String graphPath = content instanceof SharePhotoContent ? "me/photos" : "me/feed";
        new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, null, HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onError(new FacebookException(response.getError().getErrorMessage()));
            }
        }).executeAsync();
    }
}
