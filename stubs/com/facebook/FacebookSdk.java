/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): the SDK's
 * state. sdkInitialize marks it initialized and keeps the application context.
 */
package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {
    private static final String SDK_VERSION = "stand-in";
    private static final Set<LoggingBehavior> sLoggingBehaviors = new HashSet<>();
    private static volatile boolean sInitialized = false;
    private static Context sApplicationContext = null;
    private static String sApplicationId = null;

    public static void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        sLoggingBehaviors.add(behavior);
    }
}
