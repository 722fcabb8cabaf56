/*
 * Plain stand-in for the Google Mobile Ads SDK (not served to this build). It serves no ads:
 * initialization completes at once, banners stay empty and no interstitial ever loads.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
