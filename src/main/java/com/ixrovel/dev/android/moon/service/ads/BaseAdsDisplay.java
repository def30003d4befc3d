/*
 * Base for ad controllers that keeps the context and the listener given to setListener for
 * subclasses; the listener stays null until it is set.
 */
package com.ixrovel.dev.android.moon.service.ads;

import android.content.Context;

public abstract class BaseAdsDisplay implements AdsController {
    protected final Context context;
    protected AdsListener listener;

    public BaseAdsDisplay(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(AdsListener listener) {
        this.listener = listener;
    }
}
