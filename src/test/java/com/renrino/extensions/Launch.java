package com.renrino.extensions;

import com.welbelor.bingobattleandroid.AppActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/** Launches the app as Android does, for tests that lean on the modules' shared state. */
public final class Launch {
    public static AppActivity app() {
        // ExtensionsManager.finalize() is also the JVM's finalizer, and it shuts down the shared
        // modules: let earlier tests' activities be collected before this one starts.
        System.gc();
        System.runFinalization();
        awaitFinalizerThread();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * runFinalization does not wait for a finalizer that the JVM's finalizer thread is already
     * running; that thread runs one finalizer at a time, so a marker's turn shows it is done.
     */
    private static void awaitFinalizerThread() {
        final CountDownLatch finalized = new CountDownLatch(1);
        new Object() {
            @Override
            protected void finalize() {
                finalized.countDown();
            }
        };
        System.gc();
        try {
            finalized.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
