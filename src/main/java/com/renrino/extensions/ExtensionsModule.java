/*
 * Base for modules that ExtensionsManager registers by id and forwards activity events to;
 * subclasses must handle results, keys, pause, resume, start, stop and shutdown, while onCreate,
 * onNewIntent and onSaveInstanceState do nothing by default.
 */
package com.renrino.extensions;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public abstract class ExtensionsModule {
    /**
     * False by default; while false, registerModule refuses to replace this module under its id.
     */
    private boolean mUnregister;

    public abstract void initialize();

    public boolean getUnregister() {
        return mUnregister;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean onKeyDown(final int keyCode, final KeyEvent event);

    protected  void onNewIntent(Intent intent) {
    }

    public abstract void onPause();
    public abstract void onResume();

    protected void onSaveInstanceState(Bundle outState) {
    }

    public abstract void onStart();
    public abstract void onStop();

    public void setUnregister(boolean pUnregister) {
        mUnregister = pUnregister;
    }

    public abstract void shutdown();
}
