/*
 * Builds an Audience Network banner 50 dp tall, starts loading it at once, and relays error, load
 * and click callbacks to BaseAdView under the facebook provider. This class has no open callback,
 * so listeners get no opened event from this banner.
 */
package com.ixrovel.dev.android.moon.service.ads.banner;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ixrovel.dev.android.moon.astronomy.LoginProvider;

/**
 * Facebook Audience Network banner.
 */
public class FacebookBannerAd extends BaseAdView {

    public FacebookBannerAd(Context context) {
        super(context, LoginProvider.facebook);
    }

    @Override
    protected View createAdView() {
        AdView view = new AdView(context, "000000000000000_000000000000000", AdSize.BANNER_HEIGHT_50);
        view.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Only the numeric code of the AdError is passed on; its message is dropped.
                onFailed(error.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                onLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                onClicked();
            }
        });
        // Loading starts before the view is attached anywhere; the result comes through the
        // listener.
        view.loadAd();
        return view;
    }
}
