/*
 * Shows a banner ad in a container through a cached controller. A controller is created and
 * initialized only when the cached one is not of the banner type that the chosen provider calls
 * for.
 */
package com.ixrovel.dev.android.moon.service.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.ixrovel.dev.android.moon.astronomy.LoginProvider;
import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.ads.banner.AdMobBannerAd;
import com.ixrovel.dev.android.moon.service.ads.banner.FacebookBannerAd;

public class ProviderAdsDisplay implements AdsDisplay {
    private final AppSettings settings;
    private final Context context;
    private AdsController controller;

    public ProviderAdsDisplay(Context context, AppSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    private LoginProvider getProvider() {
        return settings.getAdsProvider();
    }

    private AdsController selectController() {
        LoginProvider loginProvider = getProvider();
        // The stored provider is read but facebook is always used
        loginProvider = LoginProvider.facebook;
        switch (loginProvider) {
            case google:
                // A null controller fails instanceof, so the first call always creates one; a
                // subclass of the banner class passes the test and is kept.
                if (!(controller instanceof AdMobBannerAd)) {
                    // initialize returns the controller itself, as its contract states, so its
                    // result can be stored directly.
                    controller = new AdMobBannerAd(context).initialize();
                }
                break;
            case facebook:
                if (!(controller instanceof FacebookBannerAd)) {
                    controller = new FacebookBannerAd(context).initialize();
                }
                break;
        }
        return controller;
    }

    @Override
    public void show(ViewGroup adContainer) {
        controller = selectController();
        if (controller != null) {
            controller.attach(adContainer);
        }
    }

    @Override
    public void setListener(AdsListener listener) {
        throw new RuntimeException("not implemented");
    }
}
