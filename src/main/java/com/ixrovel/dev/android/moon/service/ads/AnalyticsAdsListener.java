/*
 * Forwards each ad lifecycle callback to an analytics Tracker as one event hit, with category
 * "Ads", the provider's toString as label and the callback name as action.
 */
package com.ixrovel.dev.android.moon.service.ads;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrovel.dev.android.moon.astronomy.LoginProvider;

/**
 * Implementation of a ads event listener. Used in accordance with the application
 * analytics to send the appropriate event to that tracker.
 */
public class AnalyticsAdsListener implements AdsListener {
    private final Tracker tracker;

    public AnalyticsAdsListener(Tracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onAdFailedToLoad(LoginProvider provider, final int errorReason) {
        // Only the failure event carries a numeric value, set from the error reason code.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Ads")
                .setLabel(provider.toString())
                .setAction("onAdFailedToLoad")
                .setValue(errorReason)
                .build());
    }

    @Override
    public void onAdLoaded(LoginProvider provider) {
        // A null provider throws NullPointerException here, as in every callback, because toString
        // is called on it before the hit is built.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Ads")
                .setLabel(provider.toString())
                .setAction("onAdLoaded")
                .build());
    }

    @Override
    public void onAdOpened(LoginProvider provider) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Ads")
                .setLabel(provider.toString())
                .setAction("onAdOpened")
                .build());
    }

    @Override
    public void onAdClicked(LoginProvider provider) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Ads")
                .setLabel(provider.toString())
                .setAction("onAdClicked")
                .build());
    }
}
