/*
 * Builds a Google Mobile Ads banner of the standard banner size and starts loading it as soon as
 * it is created. The load, failure, open and click callbacks are relayed to BaseAdView, which
 * reports them to the listener under the google provider.
 */
package com.ixrovel.dev.android.moon.service.ads.banner;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixrovel.dev.android.moon.astronomy.LoginProvider;

/**
 * AdMob banner.
 */
public class AdMobBannerAd extends BaseAdView {

    public AdMobBannerAd(Context context) {
        // This provider tag is passed with every event the listener receives from this banner.
        super(context, LoginProvider.google);
    }

    @Override
    protected View createAdView() {
        AdView view = new AdView(context);
        view.setAdSize(AdSize.BANNER);
        view.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdMobBannerAd.this.onLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The SDK's error code is passed through unchanged as the failure reason.
                AdMobBannerAd.this.onFailed(errorCode);
            }

            @Override
            public void onAdOpened() {
                AdMobBannerAd.this.onOpened();
            }

            @Override
            public void onAdClicked() {
                AdMobBannerAd.this.onClicked();
            }
        });
        // Loading starts here, so initialize both builds and loads the view; the outcome arrives
        // later through the listener above.
        view.loadAd(new AdRequest.Builder().build());
        return view;
    }
}
