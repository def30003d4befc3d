/*
 * Shows an ad inside a given container and routes ad events to a listener.
 */
package com.ixrovel.dev.android.moon.service.ads;

import android.view.ViewGroup;

public interface AdsDisplay {
    void show(ViewGroup container);

    void setListener(AdsListener listener);
}
