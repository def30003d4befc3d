package com.ixrovel.dev.android.moon.service.startup.task;

import android.content.Context;

import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;
import com.ixrovel.dev.android.moon.service.startup.TaskChain;

import java.util.TimeZone;

/**
 * Stores the device's time zone as the chosen one until the user picks another, so turning off
 * the system zone keeps the zone in use.
 */
public class TimezoneTask implements TaskChain.Task {

    @Override
    public void run(Context context) {
        AppSettings settings = PreferenceSettings.create(context);
        if (settings.getString("date-timezone-id", null) == null) {
            settings.putString("date-timezone-id", TimeZone.getDefault().getID());
        }
    }
}
