/*
 * Wraps the system LocationManager in one shared instance that passes location fixes on to a
 * single listener. setLocationUpdateListener stores the listener and subscribes this object to
 * both the GPS and network providers, and onLocationChanged forwards each fix while a listener is
 * set. removeLocationUpdateListener and destoryLocationManager both unsubscribe and clear the
 * listener. destoryLocationManager also drops the instance, so the next getInstance builds a new
 * one.
 */
package com.zalritra.delivery;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MyLocationManager implements LocationListener {

    /**
     * Fixes are asked for at most every 10 seconds, and a minimum distance of 0 means even a
     * stationary device gets updates.
     */
    private static final long MIN_TIME_IN_MILLISECONDS = 10000;
    private static final float MIN_DISTANCE_IN_METRES = 0;

    /**
     * Created lazily by getInstance and set back to null by destoryLocationManager.
     */
    private static MyLocationManager mInstance = null;

    private LocationManager locationManager;
    private OPLocationUpdateListener locationUpdateListener;

    public interface OPLocationUpdateListener {
        void onNewLocationUpdate(Location location);
    }

    public interface LocationCallBack {
        void onCurrentLocation(Location location);
    }

    private MyLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the context of the call that creates the instance is used; later contexts are ignored
     * until destoryLocationManager resets it.
     */
    public static MyLocationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyLocationManager(context);
        }
        return mInstance;
    }

    /**
     * the listener gets every new location from the GPS and network providers
     */
    public void setLocationUpdateListener(OPLocationUpdateListener listener) {
        this.locationUpdateListener = listener;
        // Both providers deliver to this same object, so the listener receives fixes from either
        // one, interleaved.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_IN_MILLISECONDS, MIN_DISTANCE_IN_METRES, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_IN_MILLISECONDS, MIN_DISTANCE_IN_METRES, this);
    }

    public void removeLocationUpdateListener() {
        this.locationUpdateListener = null;
        locationManager.removeUpdates(this);
    }

    /**
     * @return "enabled" or "disabled", the state of the GPS provider
     */
    public String getProviderState() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "enabled" : "disabled";
    }

    public void destoryLocationManager() {
        locationManager.removeUpdates(this);
        locationUpdateListener = null;
        mInstance = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive after the listener is cleared are dropped here.
        if (locationUpdateListener != null) {
            locationUpdateListener.onNewLocationUpdate(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
