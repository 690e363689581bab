// Stand-in for Google Play services' location (com.google.android.gms.location), which needs the Play services app: checks
// at once whether android.location.LocationManager has a GPS or network provider enabled.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * Succeeds when a location provider is enabled; otherwise fails with an ApiException whose status is
     * RESOLUTION_REQUIRED (a ResolvableApiException opening the location settings) when a provider could be turned on,
     * or SETTINGS_CHANGE_UNAVAILABLE when there is none.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationSettingsResult result = check(context);
        Status status = result.getStatus();
        TaskCompletionSource<LocationSettingsResponse> source = new TaskCompletionSource<>();
        if (status.isSuccess()) {
            source.setResult(new LocationSettingsResponse(result));
        } else {
            source.setException(status.hasResolution() ? new ResolvableApiException(status) : new ApiException(status));
        }
        return source.getTask();
    }

    /** The settings check shared with LocationServices.SettingsApi. */
    static LocationSettingsResult check(Context context) {
        LocationManager manager = LocationServices.locationManager(context);
        LocationSettingsStates states = new LocationSettingsStates();
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return new LocationSettingsResult(Status.RESULT_SUCCESS, states);
        }
        List<String> providers = manager.getAllProviders();
        if (providers.contains(LocationManager.GPS_PROVIDER) || providers.contains(LocationManager.NETWORK_PROVIDER)) {
            PendingIntent settings = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            Status status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is turned off", settings);
            return new LocationSettingsResult(status, states);
        }
        Status status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "No location provider");
        return new LocationSettingsResult(status, states);
    }
}
