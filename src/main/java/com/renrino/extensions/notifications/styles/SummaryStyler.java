/*
 * Turns SummarySettings into an inbox-style expanded notification. Each stored line becomes one
 * inbox row, the title falls back to a formatted line count when unset, and the builder's number
 * is set to that count. Any other settings type or a null builder leaves the builder unchanged.
 */
package com.renrino.extensions.notifications.styles;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.welbelor.bingobattleandroid.R;

public class SummaryStyler implements INotificationStyler
{
    @Override
    public void applyStyle(Context context, NotificationCompat.Builder notificationBuilder, INotificationStyleSettings settingsAbstract)
    {
        // instanceof is false for null, so null settings also return here instead of failing at
        // the cast below.
        if (! (settingsAbstract instanceof SummarySettings))
        {
            return;
        }
        if (notificationBuilder == null)
        {
            return;
        }
        SummarySettings settings = (SummarySettings) settingsAbstract;

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        for (String strLine : settings.mLines)
        {
            inboxStyle.addLine(strLine);
        }

        if(settings.mStrBigContentTitle != null) {
            inboxStyle.setBigContentTitle(settings.mStrBigContentTitle);
        } else if (context != null) {
            // With no explicit title, the line count is the format argument, e.g. three lines pass
            // 3 into the string resource; with a null context the title stays unset.
            inboxStyle.setBigContentTitle( String.format(context.getString(R.string.notify_style_message), settings.mLines.size()));
        }

        if(settings.mStrSummaryText != null) {
            inboxStyle.setSummaryText(settings.mStrSummaryText);
        }

        // Same count as the title fallback, e.g. 3 lines set the number to 3, even when a custom
        // title was given.
        notificationBuilder.setNumber(settings.mLines.size());
        notificationBuilder.setStyle(inboxStyle);

    }

    @Override
    public RemoteViews generateViews(Context context, INotificationStyleSettings settings)
    {
        return null;
    }
}
