package com.renrino.extensions;

import com.welbelor.bingobattleandroid.AppActivity;

import org.robolectric.Robolectric;

/** Launches the app as Android does, for tests that lean on the modules' shared state. */
public final class Launch {
    public static AppActivity app() {
        // ExtensionsManager.finalize() is also the JVM's finalizer, and it shuts down the shared
        // modules: let earlier tests' activities be collected before this one starts.
        System.gc();
        System.runFinalization();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }
}
