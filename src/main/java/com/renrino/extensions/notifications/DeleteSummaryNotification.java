/*
 * Handles the broadcast from dismissing an unstyled notification, resetting the receiver's stored
 * and in-memory message list, counter and summary state.
 */
package com.renrino.extensions.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeleteSummaryNotification extends BroadcastReceiver {
    private static final String TAG = "del_summary";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"onReceive");
        LocalNotificationReceiver.clear(LocalNotification.getPreferences(context));
    }
}
