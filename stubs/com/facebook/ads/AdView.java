// Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt): a plain
// placeholder banner that reports itself loaded; nothing is fetched or shown from a network.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setText("Facebook banner");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(21, 101, 192));
        setGravity(Gravity.CENTER);
        setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reports the result later on the main thread, as the SDK does.
     */
    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        if (adListener != null) {
            adListener.onAdClicked(this);
        }
        return super.performClick();
    }
}
