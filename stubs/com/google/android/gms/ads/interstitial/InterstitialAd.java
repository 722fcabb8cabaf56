/*
 * Plain stand-in for the Google Mobile Ads SDK (not served to this build). It serves no ads:
 * initialization completes at once, banners stay empty and no interstitial ever loads.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    /** No ad is served: the callback hears at once that none loaded (3, no fill). */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(3, "No ad config."));
    }

    public abstract void show(Activity activity);
}
