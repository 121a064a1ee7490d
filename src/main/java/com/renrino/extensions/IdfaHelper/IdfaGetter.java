/*
 * Reads the device advertising ID from Google Play services. Each method first checks that Play
 * services is available and returns null if it is not, then makes a blocking AdvertisingIdClient
 * call. getGoogleAdvertisingInfo returns the ID together with the limit-ad-tracking flag, and null
 * on any caught failure. getIdfaStr returns the ID alone, and falls back to the ANDROID_ID setting
 * on IOException or GooglePlayServicesNotAvailableException. In the repairable case both methods
 * show the Play services error dialog and return null.
 */
package com.renrino.extensions.IdfaHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings.Secure;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public class IdfaGetter {

    
    
    private static final String TAG="IdfaGetter";
    

    
    
    
    public static GoogleAdvertisingInfo getGoogleAdvertisingInfo(Context context)
    {
        GoogleAdvertisingInfo result = null;
        
        
            // Any status other than SUCCESS, such as a missing or outdated Play services install,
            // returns null before the client is called.
            int gPlayServiceStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if(gPlayServiceStatus != ConnectionResult.SUCCESS)
                return result;
            
        
	    try {
	            
	        Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

	        // A null Info leaves result null instead of building a holder with no ID.
	        if (idInfo == null) 
	          return result;
	            
	        
	        result = new GoogleAdvertisingInfo(idInfo.getId(),idInfo.isLimitAdTrackingEnabled());

	      }
	      catch (IOException e) {
	          android.util.Log.i(TAG, "GoogleAdvertisingInfo IOException" );
	      }
	      catch (GooglePlayServicesNotAvailableException e) {
	          android.util.Log.i(TAG, "GoogleAdvertisingInfo GooglePlayServicesNotAvailableException" );
	      }
	      catch (GooglePlayServicesRepairableException e) {
	          int errCode = e.getConnectionStatusCode();
	          // The cast needs context to be an Activity on this path; request code 9 tags the
	          // result of the resolution the dialog launches.
	          Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errCode, (Activity)context, /*requestCode=*/9);
	          errorDialog.setCancelable(true);
	          errorDialog.show();
	          
	          android.util.Log.i(TAG, "GoogleAdvertisingInfo GooglePlayServicesRepairableException. ErrCode = " + Integer.toString(errCode) );
	      }


	      return result;
  }
    
        
    
    
    
    
    
    public static String getIdfaStr(Context context)
    {
        String result = null;
        
        
            int gPlayServiceStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if(gPlayServiceStatus != ConnectionResult.SUCCESS)
                return result;
            
        
	    try {
	          result = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
	      }
	      catch (IOException e) {
              android.util.Log.i(TAG, "getIdfaString IOException. taking ANDROID_ID as idfa" );
              // Unlike getGoogleAdvertisingInfo, these two failures still yield an ID, read from
              // the ANDROID_ID secure setting.
              result = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID); // taking of some android device id
	      }
	      catch (GooglePlayServicesNotAvailableException e) {
              android.util.Log.i(TAG, "getIdfaString GooglePlayServicesNotAvailableException. taking ANDROID_ID as idfa" );
	          result = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID); // taking of some android device id
	      }
	      catch (GooglePlayServicesRepairableException e) {
	          int errCode = e.getConnectionStatusCode();
	          Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errCode, (Activity)context, /*requestCode=*/9);
	          errorDialog.setCancelable(true);
	          errorDialog.show();
	          
	          android.util.Log.i(TAG, "getIdfaString GooglePlayServicesRepairableException. ErrCode = " + Integer.toString(errCode) );
	      }

	      return result;
    }
}
