// Stand-in for the AdMob SDK (ad services are not rebuilt): a plain placeholder banner that
// reports itself loaded; nothing is fetched or shown from a network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setText("AdMob banner");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(46, 125, 50));
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Like the SDK, needs the size and unit id first, and reports the result later on the main
     * thread.
     */
    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        if (adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
        return super.performClick();
    }
}
