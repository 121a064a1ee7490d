/*
 * Reads the running app's debuggable and external-storage flags, its label and its version from
 * Android's application info and package manager. Each getter falls back when it has nothing to
 * read, so none of them throws. Both version getters share one private package lookup.
 */
package com.renrino.extensions.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renrino.extensions.ExtensionsManager;

/**
 * The running app's own package facts. The no-argument getters reach the app through
 * ExtensionsManager.sharedInstance() and give false, "" or 0 while there is none.
 */
public class ApplicationInfo {

    /**
     * Bitwise test of the single debuggable bit, so other flags set in the same word don't change
     * the answer.
     */
    public static boolean getAppIsDebugging() {
        Context context = ExtensionsManager.sharedInstance();
        return context != null
                && (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Unlike its siblings, this takes the caller's context and answers false when it is null.
     */
    public static boolean getAppInExtStorage(Context context) {
        return context != null
                && (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }

    public static String getAppNameString() {
        Context context = ExtensionsManager.sharedInstance();
        return context != null ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() : "";
    }

    /**
     * versionCode is the integer build number. A missing context or a failed package lookup reads
     * as 0.
     */
    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    public static String getAppVersionString() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : "";
    }

    /**
     * Looks up this app's own package with no extra flags. Returns null, not an exception, when
     * there is no context or the name is unknown, and both callers map that null to a default.
     */
    private static PackageInfo getPackageInfo() {
        Context context = ExtensionsManager.sharedInstance();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
