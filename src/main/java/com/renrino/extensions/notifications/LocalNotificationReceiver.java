/*
 * Receives each scheduled alarm broadcast, decodes its NotificationSettings from the
 * NOTIFY_OPTIONS extra and posts it through NotificationHelper. It also keeps a newest-first list
 * of fired notification texts, reloaded from and saved to the module's SharedPreferences on every
 * broadcast, and uses it to group them. On Android N and later, a separate summary notification
 * with a fixed id lists them; on older versions the new notification takes that id and shows the
 * list itself.
 */
package com.renrino.extensions.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.renrino.extensions.notifications.styles.SummarySettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalNotificationReceiver extends BroadcastReceiver {
    public static final String NOTIFICATION_DELETED_ACTION = "summary_notification_deleted";
    public static final String NOTIFY_OPTIONS = "NOTIFY_OPTIONS";
    /**
     * Fixed id for the group summary, and on pre-N devices for every unstyled notification, so
     * each new one replaces the last; clear restores 999.
     */
    public static int nSummaryNotificationId = 999;
    private static final String SETTING_COUNTER_KEY = "notify_count";
    private static final String SETTING_MSGS_KEY = "notify_msgs";
    /**
     * This file only restores, stores and resets this count; onReceive writes it back unchanged.
     */
    public static AtomicInteger notificationCounter = new AtomicInteger(0);
    public static ArrayList<String> mActiveNotifications = new ArrayList<>();
    static boolean s_bSummaryCreated = false;

    /**
     * Lines follow list order, newest first; the summary text is set to the given title only when
     * the list is non-empty.
     */
    private SummarySettings buildSummaryNotifySettings(String contentTitle) {
        SummarySettings summarySettings = new SummarySettings();
        for (String msg: mActiveNotifications) {
            summarySettings.mLines.add(msg);
            summarySettings.mStrSummaryText = contentTitle;
        }
        return summarySettings;
    }

    public static void clear(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SETTING_COUNTER_KEY, 0);
        editor.putString(SETTING_MSGS_KEY, "");
        editor.apply();
        notificationCounter.set(0);
        mActiveNotifications.clear();
        nSummaryNotificationId = 999;
        s_bSummaryCreated = false;
    }

    /**
     * The notification id is the request code, so different ids get separate intents, and
     * FLAG_UPDATE_CURRENT updates the existing one for a repeated id. FLAG_IMMUTABLE is added from
     * API 23, where it exists.
     */
    private PendingIntent getDeleteIntent(Context context, NotificationSettings options) {
        PendingIntent deleteIntent = null;

        if (null == context) {
            return deleteIntent;
        }

        Intent deleteSummaryIntent = new Intent(context, DeleteSummaryNotification.class);
        deleteSummaryIntent.setAction(NOTIFICATION_DELETED_ACTION);
        int immutableFlags = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            immutableFlags = PendingIntent.FLAG_IMMUTABLE;
        }

        deleteIntent = PendingIntent.getBroadcast(context, options.nNotifiacationId, deleteSummaryIntent, PendingIntent.FLAG_UPDATE_CURRENT | immutableFlags);
        return deleteIntent;
    }

    private void restoreSettings(Context context) {
        if (null == context) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(LocalNotification.MODULE_NAME, Context.MODE_PRIVATE);

        if (null != preferences) {
            notificationCounter.set(preferences.getInt(SETTING_COUNTER_KEY,0));
            mActiveNotifications.clear();
            String strMsgs = preferences.getString(SETTING_MSGS_KEY, "");
            // The empty check matters because "".split(";") yields one empty element. Each message
            // is stored encoded, so a ";" inside it does not split it.
            if(!strMsgs.isEmpty()) {
                for (String msg : strMsgs.split(";")) {
                    mActiveNotifications.add(Uri.decode(msg));
                }
            }
        }
    }

    /**
     * Messages are URI-encoded and joined with ";". For example, ["a;b", "c"] is stored as
     * "a%3Bb;c", and restoreSettings splits it back into two.
     */
    private void storeSettings(Context context) {
        if (null == context) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(LocalNotification.MODULE_NAME, Context.MODE_PRIVATE);

        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(SETTING_COUNTER_KEY, notificationCounter.get());
                String strMsgsToStore ="";
                for(int nIndex=0; nIndex < mActiveNotifications.size(); nIndex++) {
                    strMsgsToStore += Uri.encode(mActiveNotifications.get(nIndex));
                    if (nIndex != (mActiveNotifications.size() -1)) {
                        strMsgsToStore += ";";
                    }
                }
                editor.putString(SETTING_MSGS_KEY, strMsgsToStore);

                editor.apply();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver", "AlarmReceiver invoked!");

        NotificationSettings notification = null;
        Bundle extras = intent.getExtras();
        try {
            // Missing extras make getString throw NullPointerException, which is caught; the
            // settings stay null and the broadcast is ignored.
            String s = extras.getString(NOTIFY_OPTIONS, "");
            notification = NotificationSettings.decodeFromString(s);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (notification == null) {
            return;
        }

        // Skip a daily alarm firing in the same minute it was created
        Calendar now = Calendar.getInstance();
        int nHourOfDayNow = now.get(Calendar.HOUR_OF_DAY);
        int nMinutesNow = now.get(Calendar.MINUTE);

        // Applies only to daily alarms: one created at 14:05 and firing at 14:05 is dropped, while
        // a firing at 14:06 goes on.
        if((nHourOfDayNow == notification.nCreateHourOfDay) && (nMinutesNow == notification.nCreateMinute) &&
                (notification.bRepeatDaily)){
            Log.d(LocalNotification.MODULE_NAME,"AlarmReceiver, ignoring alarm since it is due");
            return;
        }
        // The list is reloaded first because the receiver may run in a fresh process whose static
        // list is empty.
        restoreSettings(context);

        mActiveNotifications.add(0, notification.strContentText);
        storeSettings(context);

        // Styled notifications skip grouping and the delete intent, though their text was still
        // added to the list above.
        if(null == notification.mStyleSettings) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // With one message no summary is posted; the second fired message is the first to
                // create one.
                if(mActiveNotifications.size() > 1)
                {
                    s_bSummaryCreated = true;
                    NotificationSettings summaryNotification = new NotificationSettings();
                    summaryNotification.bGroupSummary = true;

                    summaryNotification.nNotifiacationId = nSummaryNotificationId;
                    summaryNotification.mStyleSettings = buildSummaryNotifySettings(notification.strContentTitle);
                    NotificationHelper helper  = NotificationHelper.getInstance(context);
                    helper.addNotification(context, summaryNotification);
                }
            } else {
                // Below N, the notification itself reuses the summary id, so it replaces the
                // previous one; with more than one message it carries the whole list as its style.
                notification.nNotifiacationId = nSummaryNotificationId;

                if(mActiveNotifications.size() > 1) {
                    notification.mStyleSettings = buildSummaryNotifySettings(notification.strContentTitle);
                }
            }

            // Built after the id may have changed, so on older versions the delete intent uses the
            // summary id as its request code.
            notification.mDeleteIntent = getDeleteIntent(context, notification);
        }
        NotificationHelper helper  = NotificationHelper.getInstance(context);
        helper.addNotification(context, notification);
    }
}
