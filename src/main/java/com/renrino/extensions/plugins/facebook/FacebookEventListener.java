/*
 * Relays login, API, sharing, user info, friends, permission, request and gift callbacks from Java
 * to native code through JNI. It prepends the long handle given at construction to each call.
 * Every public method except onAskGiftResult wraps the private native method of the same name and
 * passes its arguments through unchanged. onAskGiftResult has no native counterpart, so its
 * results never reach native code.
 */
package com.renrino.extensions.plugins.facebook;

public class FacebookEventListener {
    /**
     * Opaque to Java: never read or changed here, only handed back to native code with each
     * callback; its meaning is set by the native side.
     */
    private long mDelegate;

    /**
     * Stored once; every later callback passes this exact value, and no method replaces it.
     */
    public FacebookEventListener(long delegate) {
        mDelegate = delegate;
    }

    public void onLogin(boolean result, String message) {
        onLogin(mDelegate, result, message);
    }

    /**
     * apiName arrives natively as the key parameter and json as jsonData.
     */
    public void onAPI(String apiName, String json) {
        onAPI(mDelegate, apiName, json);
    }

    public void onSharedSuccess(String message) {
        onSharedSuccess(mDelegate, message);
    }

    public void onSharedFailed(String message) {
        onSharedFailed(mDelegate, message);
    }

    public void onSharedCancel() {
        onSharedCancel(mDelegate);
    }

    public void onUserInfo(String message) {
        onUserInfo(mDelegate, message);
    }

    public void onInviteFriendsWithInviteIdsResult(boolean result, String message) {
        onInviteFriendsWithInviteIdsResult(mDelegate, result, message);
    }

    public void onGameRequest(boolean result, String message) {
        onGameRequest(mDelegate, result, message);
    }

    public void onInviteFriendsResult(boolean result, String message) {
        onInviteFriendsResult(mDelegate, result, message);
    }

    public void onPermission(boolean result, String message) {
        onPermission(mDelegate, result, message);
    }

    public void onFetchFriends(boolean result, String message) {
        onFetchFriends(mDelegate, result, message);
    }

    public void onRequestInvitableFriends(String message) {
        onRequestInvitableFriends(mDelegate, message);
    }

    public void onAskGiftResult(boolean result, String message) {
        // does nothing
    }

    public void onSendGiftResult(boolean result, String message) {
        onSendGiftResult(mDelegate, result, message);
    }

    /**
     * Declared without bodies; a call fails with UnsatisfiedLinkError unless the native library
     * providing these functions has been loaded or registered first.
     */
    private native void onLogin(long delegate, boolean result, String message);

    private native void onAPI(long delegate, String key, String jsonData);

    private native void onSharedSuccess(long delegate, String result);

    private native void onSharedFailed(long delegate, String result);

    private native void onSharedCancel(long delegate);

    private native void onUserInfo(long delegate, String result);

    private native void onGameRequest(long delegate, boolean result, String message);

    private native void onInviteFriendsWithInviteIdsResult(long delegate, boolean result, String message);

    private native void onInviteFriendsResult(long delegate, boolean result, String message);

    private native void onPermission(long delegate, boolean result, String message);

    private native void onFetchFriends(long delegate, boolean result, String message);

    private native void onRequestInvitableFriends(long delegate, String message);

    private native void onSendGiftResult(long delegate, boolean result, String message);

}
