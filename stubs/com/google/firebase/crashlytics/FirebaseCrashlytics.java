/*
 * Stand-in for Firebase Crashlytics: it keeps the collection flag and sends nothing.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();
    private boolean mCollectionEnabled = false;

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return mCollectionEnabled;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }
}
