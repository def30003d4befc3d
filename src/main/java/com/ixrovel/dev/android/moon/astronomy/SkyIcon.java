/*
 * Maps each kind of sky icon to the drawable resource that draws it, which getIconRes returns for
 * use in views.
 */
package com.ixrovel.dev.android.moon.astronomy;

import com.ixrovel.dev.android.moon.R;

public enum SkyIcon {
    meteor_shower(R.drawable.ic_meteor_white_24),
    eclipse(R.drawable.ic_eclipse_white_24),
    new_moon(R.drawable.ic_new_moon_white_24),
    full_moon(R.drawable.ic_full_moon_white_24),
    night(R.drawable.ic_night_white_24),
    sun(R.drawable.ic_sun_white_24),
    sunset(R.drawable.ic_sunset_white_24),
    sunset_down(R.drawable.ic_sunset_down_white_24),
    sunset_up(R.drawable.ic_sunset_up_white_24),
    moon(R.drawable.ic_brightness_white_24);

    /**
     * Resource id from the generated R class, fixed for each constant when the enum loads.
     */
    private final int iconRes;

    SkyIcon(int resource) {
        this.iconRes = resource;
    }

    public int getIconRes() {
        return this.iconRes;
    }
}
