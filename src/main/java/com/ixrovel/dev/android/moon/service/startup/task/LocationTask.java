package com.ixrovel.dev.android.moon.service.startup.task;

import android.content.Context;
import android.location.Location;

import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.LastKnownLocationProvider;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;
import com.ixrovel.dev.android.moon.service.startup.TaskChain;

/**
 * While location auto-detection is on, stores the last known location and its time; otherwise,
 * or without a fix, the stored location stays.
 */
public class LocationTask implements TaskChain.Task {

    @Override
    public void run(Context context) {
        AppSettings settings = PreferenceSettings.create(context);
        if (settings.isLocationAutoDetect()) {
            Location location = new LastKnownLocationProvider(context).findLastKnownLocation();
            if (location != null) {
                settings.setLocation((float) location.getLatitude(), (float) location.getLongitude());
                settings.setLocationTime(location.getTime());
            }
        }
    }
}
