/*
 * Looks up colour resources in a way that works across platform versions, applying the context's
 * theme where the platform supports that.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public class ColorResolver {

    private final Context context;
    private final Resources resources;

    public ColorResolver(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    @SuppressWarnings("deprecation")
    public int getColor(int colorResource) {
        // The theme-aware overload exists from API 23. Older versions fall back to the deprecated
        // call, hence the suppressed warning.
        if (Build.VERSION.SDK_INT >= 23) {
            return this.resources.getColor(colorResource, this.context.getTheme());
        }
        else {
            return this.resources.getColor(colorResource);
        }
    }

}
