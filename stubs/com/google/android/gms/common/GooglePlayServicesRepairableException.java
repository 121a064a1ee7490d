/*
 * Stand-in for Google Play services' exception: the service needs a user's repair.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    private final int mConnectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
        mConnectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return mConnectionStatusCode;
    }
}
