package com.renrino.extensions.notifications.styles;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.i;

import com.welbelor.bingobattleandroid.R;

public class SummaryStyler implements INotificationStyler
{
    @Override
    public void applyStyle(Context context, i.d_2 notificationBuilder, INotificationStyleSettings settingsAbstract)
    {
        // Other settings types and a null builder are ignored without error.
        if (! (settingsAbstract instanceof SummarySettings))
        {
            return;
        }
        if (notificationBuilder == null)
        {
            return;
        }
        SummarySettings settings = (SummarySettings) settingsAbstract;

        i.e_2 inboxStyle = new i.e_2();

        for (String strLine : settings.mLines)
        {
            inboxStyle.g(strLine);
        }

        if(settings.mStrBigContentTitle != null) {
            inboxStyle.h(settings.mStrBigContentTitle);
        } else if (context != null) {
            inboxStyle.h( String.format(context.getString(R.string.notify_style_message), settings.mLines.size()));
        }

        if(settings.mStrSummaryText != null) {
            inboxStyle.i(settings.mStrSummaryText);
        }

        // Receives the line count, which always matches the number of lines added above.
        notificationBuilder.r(settings.mLines.size());
        notificationBuilder.v(inboxStyle);

    }

    @Override
    public RemoteViews generateViews(Context context, INotificationStyleSettings settings)
    {
        return null;
    }
}
