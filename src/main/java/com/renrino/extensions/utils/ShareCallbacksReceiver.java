/*
 * Receives the broadcast from the share chooser's PendingIntent and reports it to native code
 * through onShared.
 */
package com.renrino.extensions.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShareCallbacksReceiver extends BroadcastReceiver
{

	static native void onShared();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		onShared();
	}

}
