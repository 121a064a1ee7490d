/*
 * Drives LocalNotification through Robolectric. Each test schedules through the module, fires
 * alarms from the shadow AlarmManager and then reads what the shadow NotificationManager holds.
 * Setup pins the local clock inside hour 15, which the quiet-hours test shows is outside the
 * default quiet window, so posting is not suppressed. fireNext joins the two sides: it treats an
 * alarm's PendingIntent request code as the id of the notification that alarm posts. Shared
 * preferences hold the encoded settings, keyed by id, that cancelling and the boot receiver work
 * from.
 */
package com.renrino.extensions.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.renrino.extensions.Launch;
import com.renrino.extensions.NativeSide;
import com.renrino.extensions.notifications.styles.SummarySettings;
import com.welbelor.bingobattleandroid.AppActivity;
import com.welbelor.bingobattleandroid.R;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 4: local notifications, from LocalNotification's entry points to the posted notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.Notifications.class)
public class LocalNotificationTest {

    /**
     * Captured when the test instance is built, before launch shifts the zone, so restoreZone can
     * put the real default back.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private Application mApp;
    private AppActivity mActivity;
    private LocalNotification mModule;
    private ShadowAlarmManager mAlarms;
    private ShadowNotificationManager mNotifications;

    @Before
    public void launch() {
        mApp = RuntimeEnvironment.getApplication();
        mActivity = Launch.app();
        mModule = LocalNotification.getInstance(false);
        // Shadows of the real system services, so alarms can be inspected and fired by hand and
        // posted notifications looked up by id.
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        mNotifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
        // Every test starts in the afternoon, so quiet hours never hide a post unless a test moves
        // the clock.
        atLocalHour(15);
    }

    @After
    public void restoreZone() {
        // The default zone is process-wide, so leaving it shifted would change the local hour that
        // later tests see.
        TimeZone.setDefault(mZone);
    }

    /** Sets the default time zone so that the local time is now within the given hour. */
    private static void atLocalHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Double modulo keeps the shift in 0..23 even when the target hour is below the UTC hour;
        // for example, hour 15 at 20 UTC gives (-5 % 24 + 24) % 24 = 19.
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        // Shifts above 12 are taken as negative, so 19 becomes -5 and the zone is "GMT-05:00";
        // %+03d always writes a sign and two digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
    }

    private Notification fireNext() {
        // Takes the earliest scheduled alarm without removing it from the list.
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.peekNextScheduledAlarm();
        mAlarms.fireAlarm(alarm);
        // Runs the receiver work queued on the main looper so the notification is posted before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Yields null when the receiver posted nothing, which the daily-skip test relies on.
        return mNotifications.getNotification(shadowOf(alarm.operation).getRequestCode());
    }

    @Test
    public void eachAddFormSetsAnAlarmAndStoresIt() {
        long now = System.currentTimeMillis();
        // Covers the three add forms, with ids 3, 4 and 5, in ascending fire times so the first
        // alarm is the 60-second one.
        assertTrue(mModule.addNotify("Spin again", 60, 3));
        assertTrue(mModule.addNotify("Title", "Text", "Sub", 120, false, 4));
        NotificationSettings styled = new NotificationSettings();
        styled.nNotifiacationId = 5;
        styled.nSecondsToFire = 180;
        assertTrue(mModule.localStyledNotifyAdd(styled));

        assertEquals(3, mAlarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm first = mAlarms.peekNextScheduledAlarm();
        // Allows two seconds of slack for the time between reading now and setting the alarm.
        assertTrue(Math.abs(first.triggerAtTime - (now + 60000)) < 2000);
        // The alarm's intent carries the whole settings object as an encoded string, not just the
        // id.
        NotificationSettings sent = NotificationSettings.decodeFromString(
                shadowOf(first.operation).getSavedIntent().getStringExtra(LocalNotificationReceiver.NOTIFY_OPTIONS));
        assertEquals("Spin again", sent.strContentText);
        for (String id : new String[] {"3", "4", "5"}) {
            // Each add also writes its settings to preferences under the id as a string key.
            assertNotNull(NotificationSettings.decodeFromString(LocalNotification.getPreferences(mApp).getString(id, "")));
        }
    }

    @Test
    public void firedAlarmsPostAndStackUnderASummary() {
        mModule.addNotify("Title A", "Text A", "", 10, false, 1);
        Notification one = fireNext();
        assertEquals("Title A", one.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text A", one.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(mApp.getString(R.string.default_notification_channel_id), one.getChannelId());
        assertEquals(R.drawable.small_icon, one.getSmallIcon().getResId());
        // A single notification has no summary yet.
        assertNull(mNotifications.getNotification(LocalNotificationReceiver.nSummaryNotificationId));

        mModule.addNotify("Title B", "Text B", "", 20, false, 2);
        fireNext();
        Notification summary = mNotifications.getNotification(LocalNotificationReceiver.nSummaryNotificationId);
        // After the second post the summary title holds the count, here 2, formatted into the
        // style message.
        assertEquals(String.format(mApp.getString(R.string.notify_style_message), 2),
                summary.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        // Summary lines run newest first.
        assertArrayEquals(new CharSequence[] {"Text B", "Text A"}, summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void dailyAlarmFiringInItsOwnMinuteIsSkipped() {
        NotificationSettings daily = new NotificationSettings();
        // No fire delay is set, so the alarm falls due within the minute it was set, and that case
        // is skipped for a daily repeat.
        daily.bRepeatDaily = true;
        daily.nNotifiacationId = 6;
        mModule.localStyledNotifyAdd(daily);
        assertNull(fireNext());
    }

    /** From API 26 the channel owns vibration, so the quiet-hours rule is read where it is decided. */
    @Test
    public void quietHoursWrapPastMidnightAndEqualEndsSwitchThemOff() throws Exception {
        NotificationHelper helper = new NotificationHelper(mApp);
        // isProhibitionTime is private, so it is reached by reflection.
        Method quiet = NotificationHelper.class.getDeclaredMethod("isProhibitionTime");
        quiet.setAccessible(true);

        // At 15:00 the default window is not active; 23:00 and 03:00 both are, so the window wraps
        // past midnight.
        assertEquals(false, quiet.invoke(helper));
        atLocalHour(23);
        assertEquals(true, quiet.invoke(helper));
        atLocalHour(3);
        assertEquals(true, quiet.invoke(helper));
        // With start equal to end there is no window, so even 03:00 is allowed.
        helper.setProhibitionTime(3, 0, 3, 0);
        assertEquals(false, quiet.invoke(helper));
    }

    @Test
    public void swipingAwayClearsTheStack() throws Exception {
        mModule.addNotify("First", 10, 1);
        mModule.addNotify("Second", 20, 2);
        fireNext();
        // Sends the second notification's delete intent, as a swipe would, which clears the stack
        // count kept for the summary.
        fireNext().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        ((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // Alone after the reset, the third post stands without a summary; a stale count would have
        // made one.
        mModule.addNotify("Third", 30, 3);
        fireNext();
        assertNull(mNotifications.getNotification(LocalNotificationReceiver.nSummaryNotificationId));
    }

    @Test
    public void cancellingForgetsAlarms() {
        mModule.addNotify("One", 10, 1);
        mModule.addNotify("Two", 20, 2);
        // Cancelling one id removes both its alarm and its stored settings; the other stays.
        assertTrue(mModule.cancelNotification("1"));
        assertEquals(1, mAlarms.getScheduledAlarms().size());
        assertFalse(LocalNotification.getPreferences(mApp).contains("1"));

        assertTrue(mModule.localNotifyCancelAll());
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        // Cancel-all empties the alarm list and the stored settings alike.
        assertTrue(LocalNotification.loadNotifySettings(mApp).isEmpty());
    }

    @Test
    public void bootSetsStoredAlarmsAgain() {
        mModule.addNotify("One", 10, 1);
        mModule.addNotify("Two", 20, 2);
        // getNextScheduledAlarm removes each alarm it returns, so this empty loop drains the list.
        while (mAlarms.getNextScheduledAlarm() != null) {
            // the reboot loses every alarm; only the stored settings remain
        }

        // The boot receiver rebuilds one alarm per stored settings entry.
        new LocalNotificationRestoreOnBoot().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(2, mAlarms.getScheduledAlarms().size());
    }

    @Test
    public void disabledNotificationsPromptForTheSettings() {
        mNotifications.setNotificationsEnabled(false);

        // With notifications off, passing true both reports false and opens the prompt dialog.
        assertFalse(mModule.isNotificationsEnabled(true));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.notification_dialog_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system page for this app's notification settings.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(mActivity).getNextStartedActivity().getAction());

        // Cleared here so the list holds only what the negative button reports.
        NativeSide.calls.clear();
        mModule.isNotificationsEnabled(true);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("settings canceled"), NativeSide.calls);
    }

    @Test
    public void settingsSurviveEncodingAndDamageDecodesToNull() {
        NotificationSettings settings = new NotificationSettings();
        settings.strContentTitle = "Title";
        SummarySettings style = new SummarySettings();
        style.addLine("line");
        settings.mStyleSettings = style;

        NotificationSettings back = NotificationSettings.decodeFromString(settings.encodeToString());

        assertEquals("Title", back.strContentTitle);
        assertEquals("line", ((SummarySettings) back.mStyleSettings).mLines.get(0));
        // A string cut short decodes to null instead of throwing.
        assertNull(NotificationSettings.decodeFromString(settings.encodeToString().substring(8)));
    }
}
