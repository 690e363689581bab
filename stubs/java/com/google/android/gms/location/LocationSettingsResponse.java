// Stand-in for Google Play services' location (com.google.android.gms.location), which needs the Play services app: the
// successful outcome of SettingsClient.checkLocationSettings against android.location.LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Response;

public class LocationSettingsResponse extends Response<LocationSettingsResult> {

    LocationSettingsResponse(LocationSettingsResult result) {
        super(result);
    }
}
