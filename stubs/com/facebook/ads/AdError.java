// Stand-in for the Facebook Audience Network SDK: why an ad failed to load.
package com.facebook.ads;

public class AdError {

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
