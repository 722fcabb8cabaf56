/*
 * Plain stand-in for the Google Mobile Ads SDK (not served to this build). It serves no ads:
 * initialization completes at once, banners stay empty and no interstitial ever loads.
 */
package com.google.android.gms.ads;

public final class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
