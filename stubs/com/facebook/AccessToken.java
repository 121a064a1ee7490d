/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): a log-in
 * token. Signed out by default; only a log-in answer (or a test's own call) makes a token current,
 * and every change of the current token is told to the started AccessTokenTrackers.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken sCurrentAccessToken = null;

    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;
    private final Date mExpires;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions, Date expirationTime) {
        mToken = accessToken;
        mUserId = userId;
        mPermissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        mExpires = expirationTime;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = sCurrentAccessToken;
        sCurrentAccessToken = accessToken;
        if (old != accessToken) {
            AccessTokenTracker.notifyChanged(old, accessToken);
        }
    }

    public static boolean isCurrentAccessTokenActive() {
        return sCurrentAccessToken != null && !sCurrentAccessToken.isExpired();
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }
}
