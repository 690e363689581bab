// Stand-in for Google Play services' location (com.google.android.gms.location), which needs the Play services app: the
// status codes of a location settings check (RESOLUTION_REQUIRED and the others come from CommonStatusCodes).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    /** No location provider exists that the user could turn on. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
