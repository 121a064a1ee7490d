/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): a game
 * request.
 */
package com.facebook.share.model;

/**
 * Immutable game request built through its Builder, which holds the title, message, recipient
 * string, data, action type and object id, and hands all six to the content unchanged. Any value
 * left unset stays null.
 */
public final class GameRequestContent {
    public enum ActionType {
        SEND, ASKFOR, TURN
    }

    private final String mTitle;
    private final String mMessage;
    private final String mTo;
    private final String mData;
    private final ActionType mActionType;
    private final String mObjectId;

    private GameRequestContent(Builder builder) {
        mTitle = builder.mTitle;
        mMessage = builder.mMessage;
        mTo = builder.mTo;
        mData = builder.mData;
        mActionType = builder.mActionType;
        mObjectId = builder.mObjectId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getTo() {
        return mTo;
    }

    public String getData() {
        return mData;
    }

    public ActionType getActionType() {
        return mActionType;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public static final class Builder {
        private String mTitle;
        private String mMessage;
        private String mTo;
        private String mData;
        private ActionType mActionType;
        private String mObjectId;

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setTo(String to) {
            mTo = to;
            return this;
        }

        public Builder setData(String data) {
            mData = data;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            mActionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            mObjectId = objectId;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
