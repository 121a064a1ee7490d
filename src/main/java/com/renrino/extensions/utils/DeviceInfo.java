/*
 * Collects device facts for the extensions layer: screen size, density and orientation, battery,
 * storage, RAM, locale, time zone, identifiers and CPU features. Most values sit in static fields.
 * initialize fills the screen fields from an Activity, and the battery receiver fills the battery
 * fields while the getInstance() singleton exists; static getters then read them. Several getters
 * take their context from ExtensionsManager.sharedInstance() instead of the one given to
 * initialize. finalize(Context) saves the orientation to the activity's preferences and clears the
 * singleton, after which battery broadcasts are ignored.
 */
package com.renrino.extensions.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.renrino.extensions.ExtensionsManager;
import com.renrino.extensions.IdfaHelper.IdfaGetter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {
	/**
	 * Width or height in pixels from which a screen counts as HD. At or above it, portrait is
	 * turned into landscape; a 1080x1920 display qualifies through its height.
	 */
	public static final int HD_SCREEN_START_VALUE = 1536;
	
	private static final String TAG = "DeviceInfo";
	private static final String SCREEN_ORIENTATION_PREF = "app_screen_orientation";
	private static final String PLATFORM_NAME_GOOGLE_PLAY = "google";
	private static final String PLATFORM_NAME_AMAZON = "amazon";
	private static final String PLATFORM_NAME_SAMSUNG = "samsung";
	
	public static final int PLATFORM_GOOGLE_PLAY = 0;
	public static final int PLATFORM_AMAZON = 1;
	public static final int PLATFORM_SAMSUNG = 2;
	
	public static final int SCREEN_ORIENTATION_ANY = -1;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    
	/**
	 * Set by every initialize call, even to null; getAppInExtStorage and getIdfaString read it.
	 */
	private static Context mContext = null; 
	/**
	 * Created lazily by getInstance and cleared by finalize; the battery receiver forwards only
	 * while it is set.
	 */
	private static DeviceInfo mDevInfo = null;
	
	/**
	 * Stays true until initialize replaces it with the screen-size check.
	 */
	private static boolean mIsTablet = true;
	private static int mScreenWidth = 0;
	private static int mScreenHeight = 0;
	private static int mScreenDPI = 0;
	private static int mCurScreenOri = SCREEN_ORIENTATION_ANY;
	private static int mCurPlatformType = PLATFORM_GOOGLE_PLAY;
	/**
	 * Percent of charge. 90 is reported until a battery broadcast arrives, and whenever a
	 * broadcast lacks level or scale.
	 */
	private static float mCurBatLevel = 90.0f;
	private static boolean mIsCharging = false; 
	
	/**
	 * 2^20, so the storage getters report whole mebibytes with the remainder cut off.
	 */
	private static final long oneMegaByte = 1048576;
	
	/**
	 * getValue gives the int that getCpuFamily returns and cpuFamilyIsArm compares with.
	 */
	private static enum CpuFamily {
	    ANDROID_CPU_FAMILY_UNKNOWN(0),
	    ANDROID_CPU_FAMILY_ARM(1),
	    ANDROID_CPU_FAMILY_X86(2),
	    ANDROID_CPU_FAMILY_MIPS(3),
	    ANDROID_CPU_FAMILY_MAX(4);
    	private final int value;
    	private CpuFamily(int value) {
        	this.value = value;
    	}
    	public int getValue() {
	    	return value;
    	}
	}

	/**
	 * Writes go through the singleton, so a broadcast arriving after finalize is dropped.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
	  	@Override  
	  	public void onReceive(Context context, Intent intent) {  
	  		if (mDevInfo == null)
	  			return;
	  				
	  		mDevInfo.updateBatteryInfo(intent);
	  	}
	 };

	/**
	 * The activity the battery receiver is registered on; the receiver goes with that activity.
	 */
	private Context mBatInfoContext = null;
	  
	/**
	 * The context must be an Activity: the casts below are outside any try and throw
	 * ClassCastException otherwise. If the tablet or density check throws, that field keeps its
	 * old value.
	 */
	public void initialize(Context context) {
		DeviceInfo.mContext = context;
		
        // mContext has already been overwritten with null when this returns.
        if (mContext == null)
        	return;

        // Once per activity; the sticky broadcast gives the current battery state at once.
        if (mBatInfoContext != mContext) {
        	mContext.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        	mBatInfoContext = mContext;
        }
        try {
        	mIsTablet = isTabletDevice(mContext);
            mScreenDPI = getScreenDensity(mContext);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        
        DisplayMetrics metrics = new DisplayMetrics();  
        Activity mainAct = (Activity) mContext;  
        mainAct.getWindowManager().getDefaultDisplay().getMetrics(metrics);  
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        
        // With nothing stored, orientation defaults to landscape.
        SharedPreferences prefs = ((Activity) mContext).getPreferences(Context.MODE_PRIVATE);
        mCurScreenOri = prefs.getInt(SCREEN_ORIENTATION_PREF, SCREEN_ORIENTATION_LANDSCAPE);
        
        // A stored portrait becomes landscape on HD screens, e.g. a 1536x2048 display.
        if (SCREEN_ORIENTATION_PORTRAIT == mCurScreenOri && 
        		(mScreenWidth >= HD_SCREEN_START_VALUE || mScreenHeight >= HD_SCREEN_START_VALUE)) {
        	mCurScreenOri = SCREEN_ORIENTATION_LANDSCAPE;
        }
	}
	
	/**
	 * Overloads rather than overrides Object.finalize(), so it runs only when called. commit
	 * writes synchronously. Any exception, including from the Activity cast, is logged, and the
	 * singleton is cleared regardless.
	 */
	public void finalize(Context context) {
		try {
			SharedPreferences prefs = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
			Editor edit = prefs.edit();
			edit.putInt(SCREEN_ORIENTATION_PREF, mCurScreenOri);
			edit.commit();
			
			NetworkUtils.finalizeNetwork();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		mDevInfo = null;
	}
	
	public void updateBatteryInfo(Intent intent) {
		final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// Full counts as charging, so a device plugged in at 100% reports true.
		mIsCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
		if (ApplicationInfo.getAppIsDebugging())
			Log.d("BatteryInfo", "isCharging = " + mIsCharging);
		
		final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level != -1 && scale != -1) {
			// Casting before dividing avoids integer truncation: level 45 with scale 50 gives
			// 90.0.
			mCurBatLevel = (float) level / scale * 100.0f;
		} else {
			mCurBatLevel = 90.0f;
		}
		
		if (ApplicationInfo.getAppIsDebugging())
			Log.d("BatteryInfo", "Current level = " + mCurBatLevel);
	}
	
	public static String getModelNameString() {
    	return Build.MANUFACTURER + "_" + Build.MODEL;
    }
	
	public static String getSystemVersionString() {
    	final String temp = Build.VERSION.RELEASE;

    	return (temp != null ? temp : "");
    }

	public static int getSystemVersion() {
    	return Build.VERSION.SDK_INT;
    }
	
	public static String getSystemLocaleCountryString() {
    	final String temp = Locale.getDefault().getCountry();

    	return (temp != null ? temp : "");
    }

    public static String getSystemLocaleString() {
    	final String temp = Locale.getDefault().getLanguage();

    	return (temp != null ? temp : "");
    }
    
    public static boolean getAppInExtStorage() {
        return ApplicationInfo.getAppInExtStorage(mContext);
    }
    
    public static boolean getBatteryIsCharging() {
        return mIsCharging;
    }
    
    public static float getBatteryLevel() {
        return mCurBatLevel;
    }

    //IdfaHelper
	public static String getIdfaString() {
   		String idfaString = IdfaGetter.getIdfaStr(mContext);
    	Log.i(TAG, "getIdfaString. idfa = " + idfaString);
    	
    	if (idfaString == null)
    		idfaString = "";
    	
        return (idfaString);
	}
	
	public static String getWifiMacString() {
		// This uses ExtensionsManager.sharedInstance(), not the context given to initialize.
		Context context = ExtensionsManager.sharedInstance();
		String mac = "";
		
		if (context == null)
			return mac;
		
		try {
	    	WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    	WifiInfo wInfo = wManager.getConnectionInfo();
	    	// A null manager or info ends in a caught exception, so the result is an empty string.
	    	mac = wInfo.getMacAddress();
	    } catch (Exception exc) {
	    }
		
        return (mac != null ? mac : "");
	}
    
    public static int getPlatform() {
    	return mCurPlatformType;
    }
    
    public static void setPlatform(int curPlatform) {
    	mCurPlatformType = curPlatform;
    }
    
    /**
     * Seconds with the sign flipped, so zones east of UTC are negative: UTC+2 gives 7200000 ms,
     * then -7200.
     */
    public static int getTimeZoneOffset() {
		TimeZone tz = TimeZone.getDefault();
    	Date dateNow = new Date();
    	int offset = tz.getOffset(dateNow.getTime()) * (-1) / 1000;
    	return offset;
    }
    
    /**
     * Any exception is swallowed and the last value assigned to sha1Str is returned.
     */
    public static String getSystemIdSha1String() {
    	Context context = ExtensionsManager.sharedInstance();
    	String sha1Str = "";
		
		if (context == null)
			return sha1Str;
		
		try {
			sha1Str = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		    sha1Str = SHA1(sha1Str);
		} catch (Exception exc) {
		}
		
		return sha1Str;
    }
    
    public static String getSystemIdString() {
    	Context context = ExtensionsManager.sharedInstance();
    	
		if (context != null) {
			return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		}
		
		return "";
    }
    
    public static String getIMEIString() {
    	final TelephonyManager tm = getTelephonyManager();
    	if (tm != null) {
    		final String deviceId = tm.getDeviceId();
    		if (deviceId != null)
    			return deviceId;
    	}
    	
    	return "";
    }
     
    public static String getIMSIString() {
    	final TelephonyManager tm = getTelephonyManager();
    	if (tm != null) {
    		final String imsi = tm.getSubscriberId();
    		if (imsi != null)
    			return imsi;
    	}
    	
    	return "";
    }
    
    public static int getDPI() {
    	return mScreenDPI;
    }
    
    /**
     * Creates the single instance on first call; initialize and the battery receiver rely on it.
     */
    public static DeviceInfo getInstance() {
        if (mDevInfo == null)
        	mDevInfo = new DeviceInfo();
        return mDevInfo;
    }
    
    /**
     * Decides from telephony alone. The result is true when no manager is available, including
     * without READ_PHONE_STATE, or when it reports no phone radio.
     */
    public static boolean isTablet(Context context) {
    	final TelephonyManager tm = getTelephonyManager();
    	return (tm == null || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
    }
    
    public static boolean isTabletDevice(Context context) {
    	if (context == null)
    		return false;
    	
    	Configuration config = context.getResources().getConfiguration();
        // Masks out the size bits of screenLayout; large and xlarge pass because their constants
        // are greater than normal.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
            return true;
        return false;
    }
    
    public static boolean isPadDevice() {
    	return mIsTablet;
    }
    
    public static boolean isHDDevice() {
    	return (mScreenWidth >= HD_SCREEN_START_VALUE ||
    				mScreenHeight >= HD_SCREEN_START_VALUE);
    }
    
    private static int getScreenDensity(Context context) {
    	if (context == null)
    		return 0;
    	
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
    }
    
    public static long getTotalInternalMemory() {
    	return getTotalMemory(getInternalStatFs());
    }
    
    public static long getTotalExternalMemory() {
    	return getTotalMemory(getExternalStatFs());
    }
    
    public static long getFreeInternalMemory() {
    	return getFreeMemory(getInternalStatFs());
    }
    
    public static long getFreeExternalMemory() {
    	return getFreeMemory(getExternalStatFs());
    }
    
    /**
     * Picks the volume by where the app is installed, using the context stored by initialize.
     */
    public static long getFreeMemory() {
    	if (getAppInExtStorage()) {
    		return getFreeExternalMemory();
    	} else {
    		return getFreeInternalMemory();
    	}
    }
    
    public static long getBusyInternalMemory() {
    	return getBusyMemory(getInternalStatFs());
    }
    
    public static long getBusyExternalMemory() {
    	return getBusyMemory(getExternalStatFs());
    }
    
    public static int getScreenOrientation() {
    	return mCurScreenOri;
    }
    
    /**
     * Before initialize the stored size is 0, so portrait is accepted; afterwards HD screens force
     * landscape.
     */
    public static void setScreenOrientation(int screenOri) {
        mCurScreenOri = screenOri;
        
        if (SCREEN_ORIENTATION_PORTRAIT == mCurScreenOri && 
        		(mScreenWidth >= HD_SCREEN_START_VALUE || mScreenHeight >= HD_SCREEN_START_VALUE)) {
        	mCurScreenOri = SCREEN_ORIENTATION_LANDSCAPE;
        }
    }
    
    private static TelephonyManager getTelephonyManager() {
        Context context = ExtensionsManager.sharedInstance();
        
        if (context != null) {
        	// The manager is returned only when READ_PHONE_STATE is granted. Otherwise null is
        	// returned, and the IMEI and IMSI getters yield "".
        	if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
        		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        	} else {
        		Log.d(TAG, "need READ_PHONE_STATE permission");
        	}
        }
        return null;
    }
    
    private static StatFs getInternalStatFs() {
        StatFs stat = null;
        try {
            // StatFs throws IllegalArgumentException for an unusable path; the resulting null
            // makes the size getters return -1.
            stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return stat;
    }

    private static StatFs getExternalStatFs() {
        StatFs stat = null;
        try {
            stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return stat;
    }
    
    private static long getTotalMemory(StatFs stat) {
        long mem = -1;
        if (stat != null) {
            // Before KitKat only int block counts exist, and the long cast keeps the product from
            // overflowing: 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, or 3906 MB.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mem = (long) stat.getBlockCount() * stat.getBlockSize() / oneMegaByte;
            } else {
                mem = stat.getTotalBytes() / oneMegaByte;
            }
        }
        return mem;
    }
    
    private static long getFreeMemory(StatFs stat) {
        long mem = -1;
        if (stat != null) {
            // Counts available blocks before KitKat and free bytes after.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mem = (long) stat.getAvailableBlocks() * stat.getBlockSize() / oneMegaByte;
            } else {
                mem = stat.getFreeBytes() / oneMegaByte;
            }
        }
        return mem;
    }
    
    private static long getBusyMemory(StatFs stat) {
        long mem = -1;
        if (stat != null) {
            // Difference of the two rounded MB values, e.g. 3906 total and 1200 free gives 2706.
            mem = getTotalMemory(stat) - getFreeMemory(stat);
        }
        return mem;
    }
    
    /**
     * Returns 0 without a context or window; the context must be an Activity. A negative window
     * brightness means the window follows the system. In manual mode the 0..255 system value is
     * scaled, so 128 gives about 0.502; in automatic mode the negative value is returned.
     */
    public static float getDisplayBrightness() {
        float brightness = 0.0f;
        
    	Context context = ExtensionsManager.sharedInstance();
        if (context == null)
        	return brightness;
        
        Window window = ((Activity) context).getWindow();
        if (window == null)
        	return brightness;
        
        WindowManager.LayoutParams lp = null;
        try {
    	 	lp = window.getAttributes();
    	 	brightness = lp.screenBrightness;
        } catch (Exception exc) {
            exc.printStackTrace();
            brightness = 0.0f;
        }
        
    	if (brightness < 0) {
    		try {
    			if (Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
    				int brightInt = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    				brightness = (float) brightInt;
    				brightness /= 255;
    			}    				
    		} catch (Settings.SettingNotFoundException e) {
    			e.printStackTrace();
    		}
        }
    	
    	return brightness;
    }
    
    public static int getTotalDeviceRAM() {
    	int totalRAM = 0;
		final String filepath = "/proc/meminfo";
		
		try {
			FileReader fr = new FileReader(filepath);
			BufferedReader br = new BufferedReader(fr, 8 * 1024);
		    String line = br.readLine();
		    // The first line of /proc/meminfo reads like "MemTotal: <n> kB", so tokens[1] is kB:
		    // 3881232 / 1024 gives 3790 MB. Any failure leaves 0.
		    final String[] tokens = line.split("\\s+");
		    final int len = tokens.length;
		    for (int i = 0; i < len; ++i) {
		    	Log.i(line, tokens[i] + "\t");     
		    }
		    totalRAM = Integer.parseInt(tokens[1]) / 1024; //Total RAM		    
		    br.close();
		} catch (Exception e) {			
			e.printStackTrace();		
		}

		Log.e("DEVICE_INFO", "TotalRAM: " + totalRAM);
		return totalRAM;
    }
	
	public static String SHA1(final String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		final MessageDigest md = MessageDigest.getInstance("SHA-1");
		// ISO-8859-1 encodes each char as one byte, so text.length() equals the byte count. Null
		// text throws NullPointerException.
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		final byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
	}

	private static String convertToHex(final byte[] data) {
		final StringBuilder buf = new StringBuilder();
		for (final byte b : data) {
			// A negative byte sign-extends when shifted, and the mask keeps only the high nibble:
			// 0xA3 gives 10, then 3.
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}
	
	private static native boolean nativeIsNeonSupported();
	public static boolean isNeonSupported() {
		// Below API 20 the native call is never made and NEON is reported as unsupported.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
			return false;
		
		boolean value = false;
		try {
			value = nativeIsNeonSupported();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	private static native int nativeAndroid_getCpuFamily();
	public static int getCpuFamily() {
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			// Below API 20 ARM is assumed, which also makes cpuFamilyIsArm return true there.
			return CpuFamily.ANDROID_CPU_FAMILY_ARM.getValue();
		}
		
		// ANDROID_CPU_FAMILY_UNKNOWN is returned if the native call throws.
		int value = CpuFamily.ANDROID_CPU_FAMILY_UNKNOWN.getValue();
		try {
			value = nativeAndroid_getCpuFamily();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	private static native boolean nativeCpuFamilyIsArm();
	public static boolean cpuFamilyIsArm() {
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
			return getCpuFamily() == CpuFamily.ANDROID_CPU_FAMILY_ARM.getValue();
		
		boolean value = false;
		try {
			value = nativeCpuFamilyIsArm();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
