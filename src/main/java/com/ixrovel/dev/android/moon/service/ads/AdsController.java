package com.ixrovel.dev.android.moon.service.ads;

import android.view.ViewGroup;

/**
 * One ad provider's banner. Implementations are expected to be initialized before attach is
 * called.
 */
public interface AdsController {
    /**
     * Used to initialize the ads and perform all the necessary configuration.
     *
     * @return The current ads controller instance.
     */
    AdsController initialize();

    /**
     * Used to attach the ads graphical representation to the view parameter.
     *
     * @param viewGroup The view group where the child view is added.
     */
    void attach(ViewGroup viewGroup);

    /**
     * Used to set ad listener.
     *
     * @param adsListener The listener.
     */
    void setListener(AdsListener adsListener);
}
