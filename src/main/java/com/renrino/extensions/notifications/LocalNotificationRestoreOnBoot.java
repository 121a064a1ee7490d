/*
 * Whenever this receiver gets a broadcast, it reschedules every notification setting that
 * LocalNotification persisted, through a new NotificationHelper.
 */
package com.renrino.extensions.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class LocalNotificationRestoreOnBoot extends BroadcastReceiver {
    private static final String TAG = "NotifyRestoreOnBoot";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reschedule the persisted alarms
        List<NotificationSettings> list = LocalNotification.loadNotifySettings(context);
        // The list is null only for a null context; entries that failed to decode were already
        // left out.
        if(list != null) {
            NotificationHelper alarmHelper = new NotificationHelper(context);
            Log.d(TAG, "size =" + String.valueOf(list.size()));
            for (NotificationSettings notifyOptions : list) {
                alarmHelper.addAlarm(notifyOptions);
            }
        }
    }
}
