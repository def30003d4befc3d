// Stand-in for the Facebook Audience Network SDK: banner sizes in dp.
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    public AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
