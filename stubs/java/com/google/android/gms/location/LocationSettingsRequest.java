// Stand-in for Google Play services' location (com.google.android.gms.location), which needs the Play services app: the
// request that SettingsClient / SettingsApi check; the check only asks android.location.LocationManager whether a provider is on.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
