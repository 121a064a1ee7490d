package com.renrino.extensions.notifications.styles;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.i;

/**
 * generateViews may return null; both stylers shown here always do.
 */
public interface INotificationStyler
{
    void applyStyle(Context context, i.d_2 notificationBuilder, INotificationStyleSettings settings);
    RemoteViews generateViews(Context context, INotificationStyleSettings settings);
}
