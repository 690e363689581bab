// Stand-in for Google Play services' location (com.google.android.gms.location), which needs the Play services app: the
// GoogleApiClient form of the location settings check (LocationServices.SettingsApi asks android.location.LocationManager).
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface SettingsApi {

    PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request);
}
