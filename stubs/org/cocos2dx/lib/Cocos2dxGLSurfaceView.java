/*
 * Stand-in for the Cocos2d-x engine's GL view. There is no renderer: the main looper stands where
 * the engine's GL thread would, so queued events run there later; the render mode is only kept,
 * and pausing or resuming starts no GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private int mRenderMode = RENDERMODE_CONTINUOUSLY;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
    }

    @Override
    public int getRenderMode() {
        return mRenderMode;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
