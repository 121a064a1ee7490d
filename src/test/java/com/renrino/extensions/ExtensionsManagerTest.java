/*
 * Exercises ExtensionsManager through a launched AppActivity. Modules are registered by name,
 * lifecycle, result, key and permission events fan out to them, and finalize shuts them down.
 * Resource ids stay put once set until removed. Debug builds gain a free-memory counter. The file
 * also checks that ValueComponentFactory feeds a value into a Firebase component runtime. Recorder
 * modules log each event they see, so each test can compare what was delivered, and in what order,
 * across modules.
 */
package com.renrino.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.ValueComponentFactory;
import com.renrino.extensions.plugins.facebook.PluginFacebook;
import com.renrino.extensions.utils.NativeHelper;
import com.welbelor.bingobattleandroid.AppActivity;
import com.welbelor.bingobattleandroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 2, 3 and 14: the module registry and its events, the resource map, the Firebase factory. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsManagerTest {

    /** A module that records each event it gets, and throws after recording when told to. */
    static class Recorder extends ExtensionsModule {
        /**
         * Events in arrival order. Each test compares this list or its size.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Value that onKeyDown returns, so a test can decide whether this module takes a key.
         */
        boolean consumeKeys;
        boolean fail;

        /**
         * The event is added before any throw, so a throwing module still shows what it received.
         */
        private void record(String event) {
            events.add(event);
            if (fail) {
                throw new IllegalStateException(event);
            }
        }

        @Override public void initialize() { }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Records the Facebook plugin's login state at the moment the result arrives, so the
            // test can see whether the plugin had already handled that same result.
            record("result, logged in: " + PluginFacebook.getInstance().isLoggedIn());
        }
        /**
         * Never throws, unlike the other handlers, so key tests depend only on consumeKeys.
         */
        @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
            events.add("key");
            return consumeKeys;
        }
        @Override protected void onNewIntent(Intent intent) { record("new intent"); }
        @Override public void onPause() { record("pause"); }
        @Override public void onResume() { record("resume"); }
        @Override protected void onSaveInstanceState(Bundle outState) { record("save"); }
        @Override public void onStart() { record("start"); }
        @Override public void onStop() { record("stop"); }
        @Override public void shutdown() { record("shutdown"); }
    }

    /**
     * JUnit makes a fresh test instance per method, so each test gets an unstarted controller;
     * setup() runs create, start and resume.
     */
    private final ActivityController<AppActivity> mController = Robolectric.buildActivity(AppActivity.class);

    @Test
    public void firstRegistrationWinsUntilUnregistered() {
        ExtensionsManager manager = mController.setup().get();
        Recorder first = new Recorder();
        Recorder second = new Recorder();

        assertTrue(manager.registerModule("m", first));
        assertFalse(manager.registerModule("m", second));
        first.setUnregister(true);
        assertTrue(manager.registerModule("m", second));
        assertTrue(manager.unregisterModule("m"));
        assertFalse(manager.unregisterModule("m"));
        assertFalse(second.events.contains("shutdown"));
    }

    @Test
    public void everyEventReachesEveryModuleEvenPastAThrowingOne() throws Exception {
        ExtensionsManager manager = mController.setup().get();
        Recorder thrower = new Recorder();
        thrower.fail = true;
        Recorder quiet = new Recorder();
        manager.registerModule("thrower", thrower);
        manager.registerModule("quiet", quiet);
        // The plugin is initialized so the login below can start its activity and take its result.
        PluginFacebook.getInstance().init();

        // Drives the lifecycle in this exact order; the expected list mirrors it one event at a
        // time.
        mController.pause().stop().start().resume().saveInstanceState(new Bundle()).newIntent(new Intent());
        PluginFacebook.getInstance().logInWithReadPermissions("email");
        // Feeds the started login activity a successful result with a token and user id, which the
        // manager passes to its modules.
        shadowOf(manager).receiveResult(shadowOf(manager).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("access_token", "token").putExtra("user_id", "7"));

        List<String> expected = Arrays.asList("pause", "stop", "start", "resume", "save", "new intent", "result, logged in: true");
        assertEquals(expected, thrower.events);
        assertEquals(expected, quiet.events);
    }

    @Test
    public void keysGoToTheFirstModuleThatTakesThem() {
        ExtensionsManager manager = mController.setup().get();
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        manager.registerModule("a", a);
        manager.registerModule("b", b);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);

        assertFalse(manager.onKeyDown(KeyEvent.KEYCODE_A, key));
        assertEquals(2, a.events.size() + b.events.size());
        a.consumeKeys = true;
        b.consumeKeys = true;
        assertTrue(manager.onKeyDown(KeyEvent.KEYCODE_A, key));
        assertEquals(3, a.events.size() + b.events.size());
    }

    @Test
    public void onlyTheStoragePermissionCodeReachesNativeHelper() {
        ExtensionsManager manager = mController.setup().get();
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        manager.onRequestPermissionsResult(1, permissions, denied);
        assertFalse(manager.getPreferences(Context.MODE_PRIVATE).contains(NativeHelper.IS_WRITE_EXTERNAL_STORAGE_REQUEST_DECLINED));
        manager.onRequestPermissionsResult(NativeHelper.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, permissions, denied);
        assertTrue(manager.getPreferences(Context.MODE_PRIVATE).getBoolean(NativeHelper.IS_WRITE_EXTERNAL_STORAGE_REQUEST_DECLINED, false));
    }

    @Test
    public void finalizeShutsModulesDownAndDestroyForgetsTheInstance() {
        ExtensionsManager manager = mController.setup().get();
        Recorder module = new Recorder();
        module.setUnregister(true);
        manager.registerModule("m", module);

        manager.finalize();

        assertEquals(Collections.singletonList("shutdown"), module.events);
        assertFalse(module.getUnregister());
        Robolectric.buildActivity(AppActivity.class).setup().destroy();
        assertNull(ExtensionsManager.sharedInstance());
    }

    @Test
    public void resourceMapKeepsTheFirstIdUntilRemoved() {
        ExtensionsManager manager = mController.setup().get();

        manager.setResource(ExtensionsResourceMap.APP_LOADING, R.string.accept_text);
        assertEquals(R.string.app_loading_text, (int) manager.getResource(ExtensionsResourceMap.APP_LOADING));
        manager.removeResource(ExtensionsResourceMap.APP_LOADING);
        manager.setResource(ExtensionsResourceMap.APP_LOADING, R.string.accept_text);
        assertEquals(R.string.accept_text, (int) manager.getResource(ExtensionsResourceMap.APP_LOADING));
        assertNull(manager.getResource(ExtensionsResourceMap.CLOSE_BTN_ICON));
    }

    @Test
    public void debugBuildsShowTheFreeMemoryCounter() {
        // The flag is set before setup, so the manager sees a debuggable app while it builds its
        // views.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ExtensionsManager manager = mController.setup().get();
        ViewGroup frame = (ViewGroup) manager.getGLSurfaceView().getParent();
        // The counter is the frame's last child, added after the GL view.
        TextView counter = (TextView) frame.getChildAt(frame.getChildCount() - 1);

        // Runs main-looper tasks until the counter shows text, bounded by 5000 ms of uptime.
        long end = SystemClock.uptimeMillis() + 5000;
        while (counter.getText().length() == 0 && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The counter is drawn in pure green and shows a non-negative whole number.
        assertEquals(Color.rgb(0, 255, 0), counter.getCurrentTextColor());
        assertTrue(Long.parseLong(counter.getText().toString()) >= 0);
    }

    @Test
    public void valueComponentFactoryGivesItsValueToTheFirebaseRuntime() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.builder(String.class).factory(new ValueComponentFactory<>("stored")).build());

        assertEquals("stored", runtime.get(String.class));
    }
}
