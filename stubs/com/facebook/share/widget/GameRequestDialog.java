/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): the game
 * request dialog, a hand-off to the request screen (see FacebookDialogBase). An OK answer's
 * "request_id" and comma-separated "to" are the result.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands the request's fields to the request screen as string extras, and adds action_type only
 * when one is set. The answer's request_id and its comma-separated "to" form the result: "a,b"
 * gives [a, b], and a missing or empty "to" gives an empty list.
 */
public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final String ACTION = "com.facebook.intent.GAME_REQUEST";
    public static final int REQUEST_CODE = 0xFB02;

    public GameRequestDialog(Activity activity) {
        super(activity, ACTION, REQUEST_CODE);
    }

    @Override
    protected Bundle toExtras(GameRequestContent content) {
        Bundle extras = new Bundle();
        extras.putString("title", content.getTitle());
        extras.putString("message", content.getMessage());
        extras.putString("to", content.getTo());
        extras.putString("data", content.getData());
        extras.putString("object_id", content.getObjectId());
        if (content.getActionType() != null) {
            extras.putString("action_type", content.getActionType().name());
        }
        return extras;
    }

    @Override
    protected Result toResult(Bundle extras) {
        String to = extras.getString("to", "");
        return new Result(extras.getString("request_id"),
                to.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(to.split(",")));
    }

    public static final class Result {
        private final String mRequestId;
        private final List<String> mRecipients;

        Result(String requestId, List<String> recipients) {
            mRequestId = requestId;
            mRecipients = recipients;
        }

        public String getRequestId() {
            return mRequestId;
        }

        public List<String> getRequestRecipients() {
            return mRecipients;
        }
    }
}
