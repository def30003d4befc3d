package com.ixrovel.dev.android.moon.service.ads.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovel.dev.android.moon.astronomy.LoginProvider;
import com.ixrovel.dev.android.moon.service.ads.AdsController;
import com.ixrovel.dev.android.moon.service.ads.BaseAdsDisplay;

/**
 * A provider's banner view: built and loaded once by initialize, then moved into whichever
 * container it is attached to. Subclasses forward the provider's ad events to the listener.
 */
public abstract class BaseAdView extends BaseAdsDisplay {

    private final LoginProvider provider;
    protected View adView;

    protected BaseAdView(Context context, LoginProvider provider) {
        super(context);
        this.provider = provider;
    }

    /**
     * Creates the provider's banner and starts loading it.
     */
    protected abstract View createAdView();

    @Override
    public AdsController initialize() {
        adView = createAdView();
        return this;
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        viewGroup.removeAllViews();
        viewGroup.addView(adView);
    }

    protected void onLoaded() {
        if (listener != null) {
            listener.onAdLoaded(provider);
        }
    }

    protected void onFailed(int errorReason) {
        if (listener != null) {
            listener.onAdFailedToLoad(provider, errorReason);
        }
    }

    protected void onOpened() {
        if (listener != null) {
            listener.onAdOpened(provider);
        }
    }

    protected void onClicked() {
        if (listener != null) {
            listener.onAdClicked(provider);
        }
    }
}
