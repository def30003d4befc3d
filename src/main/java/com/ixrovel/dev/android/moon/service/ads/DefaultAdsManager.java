/*
 * Maps the google provider to an AdMob banner and the facebook provider to a Facebook banner, both
 * when building a controller and when naming its class.
 */
package com.ixrovel.dev.android.moon.service.ads;

import android.content.Context;

import com.ixrovel.dev.android.moon.astronomy.LoginProvider;
import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.ads.banner.AdMobBannerAd;
import com.ixrovel.dev.android.moon.service.ads.banner.BaseAdView;
import com.ixrovel.dev.android.moon.service.ads.banner.FacebookBannerAd;

public class DefaultAdsManager extends AdsManager {

    public DefaultAdsManager(Context context, AppSettings settings) {
        super(context, settings);
    }

    @Override
    protected AdsController buildController(LoginProvider loginProvider) {
        BaseAdView controller;
        // Any other provider throws RuntimeException, which propagates out of AdsManager.show and
        // setListener.
        switch (loginProvider) {
            case google:
                controller = new AdMobBannerAd(getContext());
                break;
            case facebook:
                controller = new FacebookBannerAd(getContext());
                break;
            default:
                throw new RuntimeException("Unknown ads provider type " + loginProvider);
        }
        return controller;
    }

    @Override
    protected Class getControllerClass(LoginProvider loginProvider) {
        Class cls;
        // Must stay in step with buildController: AdsManager compares this class with the built
        // controller's class for exact equality, so a mismatch would rebuild the controller on
        // every call.
        switch (loginProvider) {
            case google:
                cls = AdMobBannerAd.class;
                break;
            case facebook:
                cls = FacebookBannerAd.class;
                break;
            default:
                throw new RuntimeException("Unknown ads provider type " + loginProvider);
        }
        return cls;
    }
}
