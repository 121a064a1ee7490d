/*
 * Stand-in for the Cocos2d-x engine's helper: runOnGLThread runs the runnable later on the main
 * looper, where the engine's GL thread stands here.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
