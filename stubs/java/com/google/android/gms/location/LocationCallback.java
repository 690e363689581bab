// Stand-in for Google Play services' location (com.google.android.gms.location), which needs the Play services app: receives
// the locations that android.location.LocationManager reports for FusedLocationProviderClient.requestLocationUpdates.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
