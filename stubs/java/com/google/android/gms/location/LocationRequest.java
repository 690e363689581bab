// Stand-in for Google Play services' location (com.google.android.gms.location), which needs the Play services app: the
// wanted update interval, which FusedLocationProviderClient hands on to android.location.LocationManager.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 60 * 60 * 1000L;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** LocationManager has no fastest interval: updates come at most every setInterval milliseconds. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Updates always come from the GPS provider, and from the network provider when it is enabled. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
