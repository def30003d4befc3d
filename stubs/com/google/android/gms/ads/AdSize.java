// Stand-in for the AdMob SDK: banner sizes in dp.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(50);

    private final int height;

    public AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
