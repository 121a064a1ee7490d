/*
 * No-op styler: applyStyle leaves the builder untouched and generateViews returns null, so the
 * notification keeps only what the builder already holds.
 */
package com.renrino.extensions.notifications.styles;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class DefaultStyler implements INotificationStyler
{
    @Override
    public void applyStyle(Context context, NotificationCompat.Builder notificationBuilder, INotificationStyleSettings settings) {}

    @Override
    public RemoteViews generateViews(Context context, INotificationStyleSettings settings)
    {
        return null;
    }
}
