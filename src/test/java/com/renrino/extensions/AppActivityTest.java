/*
 * Builds AppActivity the way Android would launch it for a deep link, then checks in one pass what
 * startup leaves behind. That covers the stored link, preset resource ids, modules already
 * registered, the notification channel, cleared notification preferences, orientation, the frame
 * holding the GL view, device info and crash reporting.
 */
package com.renrino.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.FrameLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renrino.extensions.notifications.LocalNotification;
import com.renrino.extensions.utils.DeviceInfo;
import com.welbelor.bingobattleandroid.AppActivity;
import com.welbelor.bingobattleandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the app's start, as Android launches it. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startSetsUpTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Puts an entry under key "5" before launch, so the later check can show that startup
        // clears stored notification entries.
        LocalNotification.getPreferences(app).edit().putString("5", "stored").commit();
        // A VIEW intent with a data URI; startup is expected to keep the URI string on the
        // activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("game://room/7")).setClass(app, AppActivity.class);

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();

        assertEquals("game://room/7", activity.uri);
        assertEquals(R.string.app_loading_text, (int) activity.getResource(ExtensionsResourceMap.APP_LOADING));
        assertEquals(R.raw.splash_video, (int) activity.getResource(ExtensionsResourceMap.SPLASH_VIDEO));
        // A false result means a module already holds this name: registration keeps the first one,
        // so both names must have been registered during startup.
        assertFalse(activity.registerModule(LocalNotification.MODULE_NAME, LocalNotification.getInstance(false)));
        assertFalse(activity.registerModule("VideoSplashModule", LocalNotification.getInstance(false)));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
        assertFalse(LocalNotification.getPreferences(app).contains("5"));
        // The activity asks for landscape that follows the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The GL view is wrapped in a FrameLayout. Without the debuggable flag that frame holds
        // only the GL view; the debug test in ExtensionsManagerTest looks for its counter as the
        // frame's last child.
        assertTrue(activity.getGLSurfaceView().getParent() instanceof FrameLayout);
        assertEquals("no free-memory counter in a release build", 1, ((FrameLayout) activity.getGLSurfaceView().getParent()).getChildCount());
        assertTrue(DeviceInfo.getDPI() > 0);
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
    }
}
