/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): a Graph API
 * answer; here always an error, whose raw answer is the error as JSON.
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    private final FacebookRequestError mError;

    GraphResponse(FacebookRequestError error) {
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    public JSONObject getJSONObject() {
        return null;
    }

    public String getRawResponse() {
        try {
            return new JSONObject().put("error", new JSONObject()
                    .put("message", mError.getErrorMessage())
                    .put("code", mError.getErrorCode())).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
