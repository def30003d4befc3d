/*
 * Returns the device's cached position without requesting a new fix. It tries the GPS provider
 * first and the network provider second.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LastKnownLocationProvider {

    private final Context context;
    protected LocationManager locationManager;

    public LastKnownLocationProvider(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location findLastKnownLocation() {
        String[] providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        // The first non-null cached fix wins, and the result is null when neither provider has
        // one. The platform throws SecurityException if location permission is missing.
        for (String provider : providers) {
            Location location = this.locationManager.getLastKnownLocation(provider);
            if (location != null) return location;
        }
        return null;
    }
}
