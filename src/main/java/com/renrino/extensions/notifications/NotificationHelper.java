/*
 * Builds and posts local notifications and schedules them with alarms. addAlarm serializes a
 * NotificationSettings into a string extra on a broadcast to LocalNotificationReceiver and hands
 * it to AlarmManager. addNotification turns settings into a NotificationCompat notification: it
 * picks click and delete intents, keeps sound, lights and vibration off during a configurable
 * quiet window, and passes styling to a styler chosen by the settings' type. Pending intents and
 * posted notifications are keyed by the settings' notification id, which is how cancelAlarm
 * rebuilds a matching broadcast. On API 26 and later, createNotificationChannel should run before
 * posting, because the builder targets the default channel id.
 */
package com.renrino.extensions.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.welbelor.bingobattleandroid.AppActivity;
import com.welbelor.bingobattleandroid.R;
import com.renrino.extensions.notifications.styles.DefaultStyler;
import com.renrino.extensions.notifications.styles.ENotificationType;
import com.renrino.extensions.notifications.styles.INotificationStyleSettings;
import com.renrino.extensions.notifications.styles.INotificationStyler;
import com.renrino.extensions.notifications.styles.SummaryStyler;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class NotificationHelper
{
	private static final String	NOTIFICATIONS_GROUP_ID			= "bb_common_group";
	private static final String	NOTIFICATION_DELETED_ACTION 	= "NOTIFICATION_DELETED";

	private static final String	TAG								= "NotificationHelper";

	/**
	 * Shared instance from getInstance; it keeps the context passed on the first call.
	 */
	private static NotificationHelper						mInstance		= null;
	/**
	 * Maps a notification type to its styler. SUMMARY is registered only on API 16 and later, so
	 * below that a summary type finds no styler and gets no styling.
	 */
	private Map<ENotificationType, INotificationStyler>		mStylersMap		= null;

	/**
	 * Quiet window, default 22:00 to 10:00. It wraps past midnight because the end comes before
	 * the start.
	 */
	private int 			mStartHour 			= 22;
	private int 			mStartMinute 		= 00;
	private int 			mEndHour	 		= 10;
	private int 			mEndMinute	 		= 00;
	private Context			mContext 			= null;

	public NotificationHelper(Context ctx)
	{
		mContext 	= ctx;
		mStylersMap = new HashMap<>();
		mStylersMap.put(ENotificationType.DEFAULT, new DefaultStyler());

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
			mStylersMap.put(ENotificationType.SUMMARY, new SummaryStyler());
	}

	/**
	 * Runs after build and sets the expanded view straight on the Notification, while applyStyle
	 * works on the builder beforehand; swapping the two calls would let build overwrite or lose
	 * this view.
	 */
	private void addRemoteView(Context ctx, Notification nf, INotificationStyleSettings settings)
	{
		if ( settings == null )
			return;

		// Creates content views
		ENotificationType type = settings.getNotificationType();

		if ( mStylersMap.containsKey(type) )
		{
			try
			{
				RemoteViews rv = mStylersMap.get(type).generateViews(ctx, settings);
				// bigContentView is assigned only on API 16 to 23. On 24 and later the generated
				// views are dropped, and the builder styling from applyStyle is what shows.
				if ( rv != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
					nf.bigContentView = rv;
			}
			catch ( NullPointerException e )
			{
				// A NullPointerException from a styler is only printed, so the notification is
				// still posted without the expanded view.
				e.printStackTrace();
			}
		}
	}

	private void applyStyle(Context ctx, NotificationCompat.Builder nBuilder, INotificationStyleSettings settings)
	{
		if ( settings == null )
			return;

		ENotificationType type = settings.getNotificationType();

		if ( mStylersMap.containsKey(type) )
		{
			try
			{
				// Only types present in the map are styled; an unknown or missing type leaves the
				// builder as it was set up in addNotification.
				mStylersMap.get(type).applyStyle(ctx, nBuilder, settings);
			}
			catch ( NullPointerException e )
			{
				e.printStackTrace();
			}
		}

	}

	private AlarmManager getAlarmManager()
	{
		return ( AlarmManager )mContext.getSystemService(Context.ALARM_SERVICE);
	}

	//---------------------------------------------------------------------------
	private PendingIntent getDeleteIntent(Context ctx, NotificationSettings settings)
	{
		if ( ctx == null )
			return null;

		// A broadcast of a bare action with no component, using the notification id as the request
		// code so each notification gets its own PendingIntent. Flags are FLAG_IMMUTABLE on API 23
		// and later and 0 below that.
		Intent intent = new Intent(NOTIFICATION_DELETED_ACTION);

		int nFlags = 0;
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			nFlags = PendingIntent.FLAG_IMMUTABLE;

		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, settings.nNotifiacationId,
																 intent, nFlags);

		return pendingIntent;
	}

	public static NotificationHelper getInstance(Context ctx)
	{
		// Not synchronized; later calls return the first instance and ignore their context.
		if ( mInstance == null )
			mInstance = new NotificationHelper(ctx);

		return mInstance;
	}

	//---------------------------------------------------------------------------
	private PendingIntent getOnClickIntent(Context ctx, NotificationSettings settings)
	{
		if ( ctx == null )
			return null;

		Intent intent = new Intent( ctx, AppActivity.class );
		// FLAG_ACTIVITY_CLEAR_TOP brings a running AppActivity forward instead of stacking a new
		// one on top of it.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

		int nFlags = 0;
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			nFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		else
			nFlags = PendingIntent.FLAG_UPDATE_CURRENT;

		PendingIntent pendingIntent = PendingIntent.getActivity(ctx,
				settings.nNotifiacationId, intent, nFlags);

		return pendingIntent;
	}

	/**
	 * True when the current local time falls inside the quiet window, ends included. Example with
	 * the defaults: start 1320 and end 600 minutes; at 23:30 the time is 1410, which is at least
	 * 1320, so it is quiet; 09:15 is 555, at most 600, so quiet; 12:00 is 720, so not quiet.
	 */
	private boolean isProhibitionTime()
	{
		Calendar cal = GregorianCalendar.getInstance();
		int nCurHour = cal.get(Calendar.HOUR_OF_DAY);
		int nCurHourMinute = cal.get(Calendar.MINUTE);

		boolean bProhibit = false;

        int nTotalMinuteStart = mStartHour * 60 + mStartMinute;
        int nTotalMinuteEnd = mEndHour * 60 + mEndMinute;
        int nTotalMinuteCur = nCurHour * 60 + nCurHourMinute;

		// Any negative field, or a start equal to the end, turns the window off and this returns
		// false.
		if ( mStartHour >= 0 && mStartMinute >= 0 && mEndMinute >= 0 && mEndHour >= 0 && ((mStartHour != mEndHour) || (mStartMinute != mEndMinute)) )
        {
            if ( nTotalMinuteEnd < nTotalMinuteStart )//night alerts
            {
                //from start to midnight
                if ( (nTotalMinuteCur >= nTotalMinuteStart) && (nTotalMinuteCur <= 60 * 24) )
                    bProhibit = true;
                    //from midnight to end
                else if ( (nTotalMinuteCur >= 0) && (nTotalMinuteCur <= nTotalMinuteEnd) )
                     bProhibit = true;
            }
            else
            {
                // Same-day window, for example 13:00 to 15:00 gives 780 to 900.
                if ( (nTotalMinuteCur >= nTotalMinuteStart) && (nTotalMinuteCur <= nTotalMinuteEnd) )
                    bProhibit = true;
            }
        }

		return bProhibit;
	}
	//---------------------------------------------------------------------------
	public boolean addAlarm(NotificationSettings settings)
	{
		// Schedules a broadcast carrying the encoded settings under the extra NOTIFY_OPTIONS. It
		// returns true once the alarm is set and false only for null settings.
		boolean bResult = false;

		if ( settings == null )
			return bResult;

		String strOptions 	= settings.encodeToString();

		Intent notificationIntent = new Intent(mContext, LocalNotificationReceiver.class);
		notificationIntent.putExtra("NOTIFY_OPTIONS", strOptions);

		int nFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			nFlags |= PendingIntent.FLAG_IMMUTABLE;

		// The request code is the notification id, so a later alarm with the same id replaces this
		// one through FLAG_UPDATE_CURRENT, and cancelAlarm can find it.
		PendingIntent broadcast = PendingIntent.getBroadcast(mContext, settings.nNotifiacationId, notificationIntent,
				nFlags);

		AlarmManager alarmManager = getAlarmManager();

		Calendar calendar = GregorianCalendar.getInstance();

		// Calendar is lenient, so an overflowing second rolls over. Example: at second 50 with
		// nSecondsToFire 30, the value 80 becomes the next minute plus 20 seconds.
		calendar.set(Calendar.SECOND, (calendar.get(Calendar.SECOND) + settings.nSecondsToFire) );//current time plus seconds to fire settings
		long fireTime = calendar.getTimeInMillis();

		if (settings.bRepeatDaily)
		{
			// Repeats every day starting from the first fire time, with the inexact timing of
			// setRepeating.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, fireTime, AlarmManager.INTERVAL_DAY, broadcast);
		}
		else
		{
			alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime, broadcast);
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireTime, broadcast);
			else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, fireTime, broadcast);
			else
				alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime, broadcast);
		}

		bResult = true;

		return bResult;
	}

	public void addNotification(Context ctx, NotificationSettings settings)
	{
		// Builds the notification in a fixed order: content, intents, alerts, group, builder
		// style, then build, then the expanded view, then notify.
		Log.d(TAG, "addNotification");
		if ( ctx == null )
			return;

		Resources resources = ctx.getResources();

		Bitmap icon = BitmapFactory.decodeResource(resources, R.mipmap.icon);

		// On API 26 and later the notification is shown only if this channel was created first
		// through createNotificationChannel.
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(ctx, ctx.getString(R.string.default_notification_channel_id));

		//non styler settings
		nBuilder.setSmallIcon(R.drawable.small_icon);
		nBuilder.setLargeIcon( icon );
		nBuilder.setContentTitle(settings.strContentTitle);
		nBuilder.setContentText(settings.strContentText);
		nBuilder.setAutoCancel(true);
		nBuilder.setOnlyAlertOnce(true);

		//Pending intents
		PendingIntent pendingIntent = settings.mClickNotifyIntent;
		// Intents the caller supplied win. They are transient, so settings decoded from a string
		// always fall back to the built-in click and delete intents.
		if ( pendingIntent != null )
			nBuilder.setContentIntent(pendingIntent);
		else
		{
			pendingIntent = getOnClickIntent(ctx, settings);
			if ( pendingIntent != null )
				nBuilder.setContentIntent(pendingIntent);
		}

		pendingIntent = settings.mDeleteIntent;
		if ( pendingIntent != null )
			nBuilder.setDeleteIntent(pendingIntent);
		else
		{
			pendingIntent = getDeleteIntent(ctx, settings);
			if ( pendingIntent != null )
				nBuilder.setDeleteIntent(pendingIntent);
		}

		//Notification handling
		if ( !settings.bGroupSummary && !isProhibitionTime() )
		{
			// Vibration pattern: wait 0 ms, vibrate 100, pause 200, vibrate 300. Group summaries
			// and notifications in the quiet window get no vibration, sound or lights.
			long[] vibrate = {0,100,200,300};
			nBuilder.setVibrate(vibrate);
			nBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		}

		//Grouping
		nBuilder.setGroup(NOTIFICATIONS_GROUP_ID);
		// Every notification joins one group, and a settings object flagged as summary becomes
		// that group's summary.
		nBuilder.setGroupSummary(settings.bGroupSummary);

		//Styles
		applyStyle(ctx, nBuilder, settings.mStyleSettings);

		Notification nf = nBuilder.build();

		addRemoteView(ctx, nf, settings.mStyleSettings);

		NotificationManager notificationManager =
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		try
		{
			// Posting again with the same id replaces the earlier notification.
			notificationManager.notify(settings.nNotifiacationId, nf);
		}
		catch ( NullPointerException e )
		{
			e.printStackTrace();
		}

	}

	//---------------------------------------------------------------------------
	public boolean cancelAlarm(final String id)
	{
		// Cancels both the pending alarm and any shown notification for the id. It returns false
		// only if one of those calls throws.
		boolean bOk = false;
		// Matches the broadcast built in addAlarm: intent equality ignores extras, so the same
		// component and request code are enough.
		Intent notificationIntent = new Intent(mContext, LocalNotificationReceiver.class);
		int nId = 0;

		try
		{
			// An id that is not a number leaves nId at 0, so the alarm and notification with id 0
			// are the ones cancelled.
			nId = Integer.parseInt(id);
		}
		catch ( Exception ex )
		{
			Log.d("AlarmHelper", "Unable to process alarm with id: " + id);
		}

		int nFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			nFlags |= PendingIntent.FLAG_IMMUTABLE;
		PendingIntent broadcast = PendingIntent.getBroadcast(mContext, nId, notificationIntent,
				nFlags);

		AlarmManager alarmManager = getAlarmManager();

		try
		{
			alarmManager.cancel(broadcast);
			NotificationManager nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.cancel(nId);
			bOk = true;
		}
		catch ( Exception ex )
		{
			bOk = false;
		}

		return bOk;
	}

	public boolean cancelAll (SharedPreferences prefs)
	{
		// Never changes, so this always returns true.
		boolean bOk = true;

		// Each stored preference key is treated as a notification id.
		for ( String key : prefs.getAll().keySet() )
		{
			Log.d("LocalNotification", "Canceling notification with id: " + key);
			cancelAlarm(key);
		}

		NotificationManager nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			nManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The preferences are handed over only after every alarm has been cancelled, because the
		// loop above reads their keys.
		LocalNotificationReceiver.clear(prefs);

		return bOk;
	}

	public void createNotificationChannel()
	{
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			String strId = mContext.getString(R.string.default_notification_channel_id);
			String strTitle = mContext.getString(R.string.default_notification_channel_title);

			// With default importance the channel allows sound but does not peek onto the screen.
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(strId, strTitle, importance);

			NotificationManager notificationManager =
						(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			try
			{
				notificationManager.createNotificationChannel(channel);
			}
			catch ( NullPointerException e )
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Values are not range-checked. Negative values, or a start equal to the end, turn the window
	 * off in isProhibitionTime.
	 */
	public void setProhibitionTime(int nStartHour, int nStartMinute, int nEndHour, int nEndMinute)
	{
		mStartHour 		= nStartHour;
		mStartMinute 	= nStartMinute;
		mEndHour		= nEndHour;
		mEndMinute		= nEndMinute;
	}
}
