/*
 * Tracks connectivity and internet reachability and reports changes to native code.
 * registerNetworkStateInfo installs a ConnectivityManager callback that keeps a per-network
 * availability map and the combined mNetworkState. isOnlineCheckingThreadStart runs a background
 * loop that once a second combines isConnected with ping, DNS and HTTP probes into mIsOnline.
 * Native calls are tried only while mNativeLoaded is true, and an UnsatisfiedLinkError clears it.
 * The check thread then resends the full state each second until the calls succeed.
 */
package com.renrino.extensions.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.util.Log;

import com.facebook.AccessToken;
import com.renrino.extensions.ExtensionsManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetworkUtils
{
	private static final String TAG = "NetworkUtils";

	private static Thread mCheckThread = null;

	/**
	 * Combined connection state kept by the callback; isConnected returns it only after
	 * registration.
	 */
	private static boolean mNetworkState = false;

	private static final Object mSyncIsOnlineState = new Object();

	private static boolean mNativeLoaded = false;
	private static boolean mIsOnline = false;
	private static boolean mRegistered = false;

	/**
	 * Last known state per Network: true after onAvailable, false after onLost.
	 */
	private static final HashMap<Network, Boolean> mNetworkStates = new HashMap<Network, Boolean>();
	private static final Object mSyncNetworkState = new Object();

	private static native void nativeNetworkStateCallbackRegistered(boolean registered);

	private static native void nativeNetworkConnectionStateChanged(boolean connected);

	private static native void nativeOnlineStateChanged(boolean online);

	// Connected and reachable by ping, DNS lookup or HTTP
	private static boolean _executeIsOnlineCheckingImpl()
	{
		// Short-circuits: no probe runs when not connected, and a later probe runs only if the
		// earlier ones failed, so a successful ping skips DNS and HTTP.
		return (isConnected() && (_isInternetActiveWithPing() || _isInternetActiveWithInetAddress() || _isInternetActiveWithHttp()));
	}

	/**
	 * Success needs exactly a 204 with zero content length, so a page answering 200 counts as
	 * offline. Connect and read timeouts are 1000 ms each.
	 */
	private static boolean _isInternetActiveWithHttp()
	{
		HttpURLConnection urlc = null;
		try
		{
			// The URL can be overridden with the networkutils.http.url system property.
			URL url = new URL(System.getProperty("networkutils.http.url", "http://clients3.google.com/generate_204"));
			urlc = (HttpURLConnection)url.openConnection();
			urlc.setRequestProperty("User-Agent", "Android Application");
			urlc.setRequestProperty("Connection", "close");
			urlc.setConnectTimeout(1000);
			urlc.setReadTimeout(1000);
			urlc.connect();
	        if (urlc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT && urlc.getContentLength() == 0)
	        {
	            return true;
	        }
	    }
		catch (IOException e) {}
		finally
		{
			if (urlc != null) urlc.disconnect();
		}
		return false;
	}

	private static boolean _isInternetActiveWithInetAddress()
	{
		try
		{
		   // Host comes from networkutils.dns.host; any resolved address counts, and a failed
		   // lookup throws and yields false.
		   InetAddress ipAddr = InetAddress.getByName(System.getProperty("networkutils.dns.host", "www.google.com"));
		   return (ipAddr != null && !ipAddr.toString().equals(""));
		}
		catch (Exception e) {}
		return false;
	}

	private static boolean _isInternetActiveWithPing()
	{
		Runtime runtime = Runtime.getRuntime();
		Process proc = null;
		try
		{
			// Sends one ping to the host in networkutils.ping.host; waitFor blocks until ping
			// exits, and exit code 0 means a reply came back.
			proc = runtime.exec("/system/bin/ping -c 1 " + System.getProperty("networkutils.ping.host", "8.8.8.8"));
			int exitValue = proc.waitFor();
			return (exitValue == 0);
		}
		catch (Exception ex) {}
		finally
		{
			// Also closes the process's three streams.
			if (proc != null) proc.destroy();
		}
		return false;
	}

	/**
	 * Interrupts the check thread so its loop ends at the next sleep or interrupt test; the thread
	 * is not joined.
	 */
	public static void finalizeNetwork()
	{
		if (mCheckThread != null && mCheckThread.isAlive())
		{
			mCheckThread.interrupt();
			mCheckThread = null;
		}
	}

	/**
	 * After registration, returns the callback-kept flag. Before that, the active NetworkInfo must
	 * be connected or connecting, and available.
	 */
	public static boolean isConnected()
	{
		if (mRegistered)
		{
			synchronized (mSyncNetworkState)
			{
				return mNetworkState;
			}
		}

		boolean state = false;
		Context context = ExtensionsManager.sharedInstance();
		if (context != null)
		{
			try
			{
				ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
				state = (activeInfo != null && activeInfo.isConnectedOrConnecting() && activeInfo.isAvailable());
			}
			catch (NullPointerException ex) {}
		}
		return state;
	}

	/**
	 * Tests the network type only, so a mobile network that is still connecting also counts.
	 */
	public static boolean isConnectedMobile()
	{
		boolean state = false;
		Context context = ExtensionsManager.sharedInstance();
		if (context != null)
		{
			try
			{
				ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
				state = (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_MOBILE);
			}
			catch (NullPointerException ex) {}
		}
		return state;
	}

	/**
	 * Same type-only test, for Wi-Fi.
	 */
	public static boolean isConnectedWifi()
	{
		boolean state = false;
		Context context = ExtensionsManager.sharedInstance();
		if (context != null)
		{
			try
			{
				ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
				state = (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI);
			}
			catch (NullPointerException ex) {}
		}
		return state;
	}

	/**
	 * Uses the Facebook SDK: needs an active current token and also checks that it has not
	 * expired.
	 */
	public static boolean isFBAccessTokenValid()
	{
		if (AccessToken.isCurrentAccessTokenActive())
		{
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			return (accessToken != null ? !accessToken.isExpired() : false);
		}
		return false;
	}

	/**
	 * Returns the value last stored by the check thread, which stays false until the first pass
	 * about one second after start.
	 */
	public static boolean isOnline()
    {
        synchronized (mSyncIsOnlineState)
        {
            return mIsOnline;
        }
    }

	public static void isOnlineCheckingThreadStart()
	{
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                // Sleep comes first, so the first result appears after about 1000 ms; an interrupt
                // during sleep throws InterruptedException and ends the loop.
                for (;!Thread.interrupted();)
                {
                    try
                    {
                        sleep(1000);
                        boolean state = _executeIsOnlineCheckingImpl();
						boolean oldState;
						// Read and write under one lock so the change test below compares against
						// the exact previous value.
						synchronized (mSyncIsOnlineState)
						{
							oldState = mIsOnline;
							mIsOnline = state;
						}
						if (mNativeLoaded == true)
                        {
							if (oldState != state)
							{
								try
								{
									nativeOnlineStateChanged(state);
								}
								catch (UnsatisfiedLinkError ex)
								{
									mNativeLoaded = false;
								}
							}
                        }
                        else
                        {
							// Native code is not yet linked, so send registration, connection and
							// online state together; success marks it loaded.
							try
							{
								nativeNetworkStateCallbackRegistered(mRegistered);
								nativeNetworkConnectionStateChanged(mNetworkState);
								nativeOnlineStateChanged(state);
								mNativeLoaded = true;
							}
							catch (UnsatisfiedLinkError ex)
							{
								ex.printStackTrace();
							}
                        }
					}
                    catch (InterruptedException e)
                    {
                        break;
                    }
                }
            }
        };
        mCheckThread = t;
        t.start();
    }

	/**
	 * Does nothing once registered. Without a ConnectivityManager the state is forced false and
	 * mRegistered stays false, so isConnected keeps polling NetworkInfo. In every case it finally
	 * tells native code whether registration happened.
	 */
	public static void registerNetworkStateInfo(Context context)
	{
		if (mRegistered)
		{
			return;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkRequest.Builder builder = new NetworkRequest.Builder();
		if (connectivityManager != null)
		{
			connectivityManager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback()
			{
				@Override
				public void onAvailable(Network network)
				{
					// Drops networks already lost before recording this one, so lost entries stay
					// only until the next onAvailable.
					for (Iterator<Map.Entry<Network, Boolean>> iter = mNetworkStates.entrySet().iterator(); iter.hasNext(); )
					{
						Map.Entry<Network, Boolean> entry = iter.next();
						if (entry.getValue().equals(false))
						{
							iter.remove();
						}
					}
					mNetworkStates.put(network, true);

					synchronized (mSyncNetworkState)
					{
						boolean oldState = mNetworkState;
						mNetworkState = true;
						// Native code is told only on a false-to-true change.
						if (!oldState && mNativeLoaded == true)
						{
							try
							{
								nativeNetworkConnectionStateChanged(mNetworkState);
							}
							catch (UnsatisfiedLinkError ex)
							{
								mNativeLoaded = false;
							}
						}
					}
					Log.d(TAG, "Network state: true");
				}

				@Override
				public void onLost(Network network)
				{
					// Marks this network lost, then sets the flag true if any tracked network is
					// still available. Losing Wi-Fi while mobile is up keeps it true and sends
					// nothing.
					mNetworkStates.put(network, false);
					synchronized (mSyncNetworkState)
					{
						boolean oldState = mNetworkState;
						mNetworkState = false;
						Log.d(TAG, "Network state: " + mNetworkState);
						for (Iterator<Map.Entry<Network, Boolean>> iter = mNetworkStates.entrySet().iterator(); iter.hasNext();)
						{
							Map.Entry<Network, Boolean> entry = iter.next();
							if (entry.getValue().equals(true))
							{
								mNetworkState = true;
								Log.d(TAG, "Network state: but " + mNetworkState);
							}
						}

						if (oldState != mNetworkState && mNativeLoaded == true)
						{
							try
							{
								nativeNetworkConnectionStateChanged(mNetworkState);
							}
							catch (UnsatisfiedLinkError ex)
							{
								mNativeLoaded = false;
							}
						}
					}
				}
			});
			mRegistered = true;
		}
		else
		{
			synchronized (mSyncNetworkState)
			{
				mNetworkState = false;
			}
		}
		try
		{
			nativeNetworkStateCallbackRegistered(mRegistered);
			mNativeLoaded = true;
		}
		catch (UnsatisfiedLinkError ex)
		{
			mNativeLoaded = false;
		}
	}
}
