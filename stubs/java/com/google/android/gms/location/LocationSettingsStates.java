// Stand-in for Google Play services' location (com.google.android.gms.location), which needs the Play services app: the
// provider states of a location settings check (the callers only receive it).
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
