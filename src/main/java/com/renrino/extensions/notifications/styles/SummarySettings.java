/*
 * Settings for an inbox-style summary: lines collect through addLine in insertion order, and the
 * title and summary text stay null unless a caller sets them, which lets the styler fall back to
 * defaults.
 */
package com.renrino.extensions.notifications.styles;

import java.util.ArrayList;
import java.util.List;

public class SummarySettings extends INotificationStyleSettings
{
    public List<String> mLines = null;
    public String mStrBigContentTitle = null;
    public String mStrSummaryText = null;

    public SummarySettings()
    {
        mLines = new ArrayList<>();
    }
    public void addLine(String line)
    {
        mLines.add(line);
    }

    @Override
    public ENotificationType getNotificationType()
    {
        return ENotificationType.SUMMARY;
    }
}
