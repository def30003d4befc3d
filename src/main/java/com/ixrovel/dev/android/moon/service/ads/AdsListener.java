/*
 * Callbacks for ad lifecycle events, each tagged with the provider whose ad produced it.
 */
package com.ixrovel.dev.android.moon.service.ads;

import com.ixrovel.dev.android.moon.astronomy.LoginProvider;

public interface AdsListener {

    void onAdLoaded(LoginProvider provider);

    void onAdFailedToLoad(LoginProvider provider, int errorReason);

    void onAdOpened(LoginProvider provider);

    void onAdClicked(LoginProvider provider);
}
