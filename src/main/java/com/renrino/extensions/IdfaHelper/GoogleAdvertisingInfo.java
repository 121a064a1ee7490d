/*
 * Plain holder pairing an advertising ID with its limit-ad-tracking flag. IdfaGetter builds it
 * with the two-argument constructor, while the no-argument one leaves the ID null and the flag
 * false until the setters run.
 */
package com.renrino.extensions.IdfaHelper;

public class GoogleAdvertisingInfo {

    private String advertisingId = null;
    private boolean limitAdTrackingEnabled = false;


    
    public GoogleAdvertisingInfo() {}

    
    public String getAdvertisingId()
    {    
        return advertisingId;
    }
    



    public boolean getLimitAdTrackingEnabled()
    {    
        return limitAdTrackingEnabled;
    }





    public void setAdvertisingId(String valueIn)
    {    
        advertisingId = valueIn;
    }




    
    public void setLimitAdTrackingEnabled(boolean valueIn)
    {    
        limitAdTrackingEnabled = valueIn;
    }

    
    
    public GoogleAdvertisingInfo(String idIn, boolean limitAdTrackingEnabledIn) {
        advertisingId = idIn;
        limitAdTrackingEnabled = limitAdTrackingEnabledIn;
    }
    
}
