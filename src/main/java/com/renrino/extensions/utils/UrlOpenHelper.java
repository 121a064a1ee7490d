/*
 * Opens a URL in an external app for store schemes, or otherwise in an in-app WebViewWindow shown
 * on the UI thread. When no external app handles the URL, it falls back to the web view.
 */
package com.renrino.extensions.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.renrino.extensions.ExtensionsManager;
import com.renrino.extensions.gui.webview.WebViewWindow;

public class UrlOpenHelper
{
	public static boolean openUrl(String url)
	{
		if (pageCanNativeOpen(url))
		{
			return openUrlExternally(url);
		}
		else
		{
			return openUrlInWebView(url);
		}
	}
	
	private static boolean openUrlInWebView(final String url)
	{
		final ExtensionsManager activity = ExtensionsManager.sharedInstance();
    	if (activity != null)
    	{
    		activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
	        		WebViewWindow webViewWindow = new WebViewWindow(ExtensionsManager.sharedInstance(), url);
	        		webViewWindow.show();
				}
			});
			// True only means the window was scheduled, not that the page loaded.
			return true;
    	}
    	return false;
	}

	private static boolean pageCanNativeOpen(String url)
	{
		if (url.contains("market://") || url.contains("amzn://") || url.contains("samsungapps://"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true when an activity accepted the intent. With no handler it falls back to the web
	 * view and returns that result.
	 */
	private static boolean openUrlExternally(String url)
	{
		final ExtensionsManager activity = ExtensionsManager.sharedInstance();
    	if (activity != null)
    	{
    		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(myIntent);
                return true;
            } catch (ActivityNotFoundException e){
                Log.w("OpenURL", "Android Market is not installed");
            }
            return openUrlInWebView(url);
    	}
    	return false;
	}

}
