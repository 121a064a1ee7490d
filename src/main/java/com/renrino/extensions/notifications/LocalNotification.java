/*
 * Schedules local notification alarms through a NotificationHelper and keeps each one's settings
 * in the module's private SharedPreferences, keyed by notification id, for
 * LocalNotificationRestoreOnBoot to reschedule. initialize must run before any add or cancel call,
 * since it creates the helper. It also cancels every scheduled alarm and wipes the store before
 * registering the module with ExtensionsManager. The constructor sets the static instance and
 * shutdown clears it; getInstance can create one on the UI thread. isNotificationsEnabled can
 * prompt the user to open the system notification settings and reports a decline to native code.
 */
package com.renrino.extensions.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationManagerCompat;

import com.welbelor.bingobattleandroid.R;
import com.renrino.extensions.ExtensionsManager;
import com.renrino.extensions.ExtensionsModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("EmptyMethod")
public class LocalNotification extends ExtensionsModule {

    public static final String MODULE_NAME = "LocalNotification";
	private static final String TAG = "LocalNotification";
	/**
	 * Volatile so that a thread polling in getInstance sees the instance the UI thread writes.
	 */
	private static volatile LocalNotification mModule;
	private Context mCtx = null;
	private NotificationHelper mHelper = null;

	public LocalNotification(Context context) {
		mCtx = context;
		mModule = this;
	}

	static native void nativeOpenSettingsCanceled();

	/**
	 * The stored settings are cleared only when the helper reports success; if the helper returns
	 * false, the stored alarms stay in preferences and false is returned.
	 */
	private boolean cancelAllNotifications() {
        Log.d(TAG, "cancelAllNotifications: cancelling all events for this application");
        SharedPreferences preferences = getPreferences(mCtx);
        boolean canceled = mHelper.cancelAll(preferences);
        if(canceled) {
            return unpersistAlarmAll();
        }
        return canceled;
    }

	/**
	 * When asked to create, the constructor runs on the UI thread while this thread polls up to 10
	 * times, sleeping 20 ms after each check. It therefore waits about 200 ms at most, then
	 * returns whatever is set, possibly null. On the UI thread itself, runOnUiThread runs the
	 * runnable at once, so the first check succeeds. The created instance has not been
	 * initialized.
	 */
	public static LocalNotification getInstance(boolean createIfMissing) {
		if (createIfMissing && mModule == null) {
            Activity extensionsManager = ExtensionsManager.sharedInstance();
            if(extensionsManager != null) {
                extensionsManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new LocalNotification(ExtensionsManager.sharedInstance());
                    }
                });

                // Briefly wait for the UI thread to create the instance.
                int numAttempts = 10;
                do {
                    if (mModule != null) {
                        break;
                    }

                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ignored) {
                    }
                } while (--numAttempts != 0);
            }
		}
		return mModule;
	}

	/**
	 * Returns null for a null context; the same file also holds the receiver's counter and
	 * message-list keys.
	 */
	public static SharedPreferences getPreferences(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences(MODULE_NAME, Context.MODE_PRIVATE);
    }

    static List<NotificationSettings> loadNotifySettings(Context context) {
        if (context == null) return null;

        SharedPreferences preferences = getPreferences(context);
        // Every key in the file is tried, not only alarm ids. The receiver's integer counter makes
        // getString throw ClassCastException, which the catch below skips, and entries that decode
        // to null are left out.
        Set<String> keys = preferences.getAll().keySet();
        List<NotificationSettings> list = new ArrayList<NotificationSettings>();
        NotificationSettings notifyOptions = null;
        for (String key : keys) {
            try {
                String val = preferences.getString(key, "");
                notifyOptions = NotificationSettings.decodeFromString(val);
                if (notifyOptions != null) {
                    list.add(notifyOptions);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * The key is the id as a string, so id 3 is stored under "3" and a second alarm with that id
     * replaces the first. apply writes in the background, so true only means the edit was queued.
     */
    private boolean persistAlarm(NotificationSettings notify) {
        if (notify == null) return false;
        SharedPreferences preferences = getPreferences(mCtx);
        if (preferences == null) return false;
        SharedPreferences.Editor editor = preferences.edit();
        String strOptions = notify.encodeToString();
        editor.putString(String.valueOf(notify.nNotifiacationId), strOptions);
        editor.apply();
        return true;
    }

    /**
     * notifyID must be the same decimal string that persistAlarm used as the key; commit writes
     * synchronously and its result is returned.
     */
    private boolean unpersistAlarm(String notifyID) {
        SharedPreferences preferences = getPreferences(mCtx);
        if (preferences == null) return false;
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(notifyID);
        return editor.commit();
    }

    /**
     * Clears the whole file, including the receiver's counter and message list, but not the
     * receiver's in-memory copies.
     */
    private boolean unpersistAlarmAll() {
        SharedPreferences preferences = getPreferences(mCtx);
        if (preferences == null) return false;
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * The settings are persisted whatever the outcome and the helper's result is returned; mHelper
     * must already exist from initialize.
     */
    public boolean addNotify(String strContentText, int nSecondsToFire, int arrayIndex) {
        NotificationSettings notifyOptions = new NotificationSettings();
        notifyOptions.nSecondsToFire = nSecondsToFire;
        notifyOptions.strContentText = strContentText;
        notifyOptions.nNotifiacationId = arrayIndex;
        persistAlarm(notifyOptions);
        return mHelper.addAlarm(notifyOptions);
    }

    public boolean addNotify(String strContentTitle, String strContentText, String strSubText, int nSecondsToFire, boolean bCancelPrevious, int arrayIndex) {
        NotificationSettings notifyOptions = new NotificationSettings();
        notifyOptions.nSecondsToFire = nSecondsToFire;
        notifyOptions.nNotifiacationId = arrayIndex;
        notifyOptions.strContentTitle = strContentTitle;
        notifyOptions.strContentText = strContentText;
        persistAlarm(notifyOptions);
        return mHelper.addAlarm(notifyOptions);
    }

    /**
     * The stored entry is removed only when the helper cancelled the alarm.
     */
    public boolean cancelNotification(String notifyID) {
        Log.d(TAG, "cancelNotification: Canceling event with id: " + notifyID);
        boolean cancelled = mHelper.cancelAlarm(notifyID);
        if (cancelled) {
            return unpersistAlarm(notifyID);
        }
        return cancelled;
    }

    @Override
    public void initialize() {
        mHelper = new NotificationHelper(mCtx);
        mHelper.createNotificationChannel();

        // Every scheduled alarm is cancelled at startup; on success the whole store is cleared.
        cancelAllNotifications();

        ExtensionsManager extensionsManager = ExtensionsManager.sharedInstance();
        if (extensionsManager != null) {
            extensionsManager.registerModule(MODULE_NAME, mModule);
        }
    }

    /**
     * Returns the current setting at once. The dialog appears later on the UI thread, so the
     * return value never reflects the user's choice.
     */
    public boolean isNotificationsEnabled(boolean promptUser) {
        if (mCtx == null) {
            return false;
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mCtx);
        boolean enabled = notificationManagerCompat.areNotificationsEnabled();
        if(!enabled && promptUser) {
            Activity extensionsManager = ExtensionsManager.sharedInstance();
            if (extensionsManager != null) {
                extensionsManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                        builder.setTitle(R.string.notification_dialog_title);
                        builder.setMessage(R.string.notification_dialog_text);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.button_open_settings, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                // Setting the package under both the old extra names and the API
                                // 26 extra lets the same intent open the app's notification
                                // settings screen on older and newer versions.
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                intent.putExtra("app_package", mCtx.getPackageName());
                                intent.putExtra("app_uid", mCtx.getApplicationInfo().uid);
                                intent.putExtra("android.provider.extra.APP_PACKAGE", mCtx.getPackageName());
                                mCtx.startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {
                                // Only this decline path tells native code; the settings button
                                // reports nothing back.
                                dialogInterface.cancel();
                                ExtensionsManager extensionsManager = ExtensionsManager.sharedInstance();
                                if(extensionsManager != null) {
                                    extensionsManager.queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            nativeOpenSettingsCanceled();
                                        }
                                    });
                                }
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
            }
        }

        return enabled;
    }

    public boolean localNotifyCancelAll() {
        return cancelAllNotifications();
    }
    /**
     * Unlike addNotify, the caller supplies the full settings, including any style; null is
     * rejected before anything is stored.
     */
    public boolean localStyledNotifyAdd(NotificationSettings settings) {
        if(settings == null) {
            return false;
        }
        persistAlarm(settings);
        return mHelper.addAlarm(settings);
    }

    /**
     * shutdown runs first, so the static instance is gone before unregistering, which happens only
     * when the base class's getUnregister() returns true.
     */
    public void onDestroy() {
        shutdown();
        if (getUnregister()) {
            ExtensionsManager extensionsManager = ExtensionsManager.sharedInstance();
            if(extensionsManager != null) {
                extensionsManager.unregisterModule(MODULE_NAME);
            }
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void shutdown() {
        // After this, getInstance(true) builds a new instance, and methods that use the helper
        // need initialize again.
        mModule = null;
        mHelper = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
