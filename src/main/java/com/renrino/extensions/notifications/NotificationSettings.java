/*
 * Holds everything needed to build one notification and round-trips it through a Base64 string so
 * it can travel as an intent extra. encodeToString Java-serializes this object and Base64-encodes
 * it, and decodeFromString reverses that. The creation date and time are stamped in the
 * constructor. The two PendingIntent fields are transient and come back null after a round trip.
 */
package com.renrino.extensions.notifications;

import android.app.PendingIntent;
import android.util.Base64;
import android.util.Log;

import com.renrino.extensions.notifications.styles.INotificationStyleSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class NotificationSettings implements Serializable
{
	private static final String TAG = "NotificationSettings";

	public int 		nCreateDayOfMonth 	= 0;
	public int 		nCreateMonth 		= 0;
	public int 		nCreateYear 		= 0;
	public int 		nCreateHourOfDay 	= 0;
	public int 		nCreateMinute 		= 0;

	public int nSecondsToFire 			= 0;
	public boolean bRepeatDaily 		= false;
	/**
	 * Used both as the PendingIntent request code and as the notification id, so equal ids
	 * overwrite each other.
	 */
	public int nNotifiacationId 		= 0;
	public String strContentTitle 		= null;
	public String strContentText 		= null;
	public boolean bGroupSummary 		= false;

	/**
	 * Serialized together with the object, so it must be Serializable or encodeToString returns
	 * null.
	 */
	public INotificationStyleSettings mStyleSettings = null;

	/**
	 * Not serialized, since PendingIntent does not implement Serializable.
	 */
	transient PendingIntent 	mClickNotifyIntent 	= null;
	transient PendingIntent 	mDeleteIntent 		= null;

	public NotificationSettings()
	{
		initDate();
	}

	/**
	 * Bad Base64, an unreadable stream or an object of another class all return null. The
	 * constructor does not run on deserialization, so the creation fields keep their encoded
	 * values.
	 */
	public static NotificationSettings decodeFromString(String strData)
	{
		NotificationSettings settings = null;

		try
		{
			byte[] base64Data = Base64.decode(strData, Base64.DEFAULT);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					base64Data));
			Object o = ois.readObject();
			ois.close();
			settings = ( NotificationSettings )o;
		}
		catch ( Exception e )
		{
			Log.e(TAG, "cant decode the string");
			return null;
		}

		return settings;
	}

	private void initDate()
	{
		Calendar calendar = GregorianCalendar.getInstance();

		nCreateDayOfMonth 	= calendar.get(GregorianCalendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so January is stored as 0.
		nCreateMonth 		= calendar.get(GregorianCalendar.MONTH);
		nCreateYear 		= calendar.get(GregorianCalendar.YEAR);
		nCreateHourOfDay 	= calendar.get(GregorianCalendar.HOUR_OF_DAY);
		nCreateMinute 		= calendar.get(GregorianCalendar.MINUTE);
	}

	public String encodeToString()
	{
		String strData = null;

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			oos.close();

			// Base64.DEFAULT puts line breaks into long output, and the decode side accepts them.
			strData = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		}
		catch ( Exception e )
		{
			Log.e(TAG, "cant encode the string");
			return null;
		}

		return strData;
	}
}
