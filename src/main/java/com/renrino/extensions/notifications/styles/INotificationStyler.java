/*
 * Contract for stylers: applyStyle configures a NotificationCompat builder from a settings object,
 * and generateViews builds optional custom RemoteViews from the same settings.
 */
package com.renrino.extensions.notifications.styles;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public interface INotificationStyler
{
    void applyStyle(Context context, NotificationCompat.Builder notificationBuilder, INotificationStyleSettings settings);
    RemoteViews generateViews(Context context, INotificationStyleSettings settings);
}
