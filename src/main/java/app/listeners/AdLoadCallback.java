/*
 * Takes the result of an interstitial ad load for MainActivity. A loaded ad is stored on the
 * activity, and a failed load clears the stored ad so none is left behind.
 */
package app.listeners;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zaltevik.runmylife.MainActivity;

public final class AdLoadCallback extends InterstitialAdLoadCallback {
    public final MainActivity activity;

    public AdLoadCallback(MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d("MainActivity", loadAdError.toString());
        this.activity.interstitialAd = null;
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        activity.interstitialAd = interstitialAd;
        Log.i("MainActivity", "onAdLoaded");
        try {
            // An exception from recording the show date is logged and swallowed, so the ad stays
            // stored even if this step fails.
            activity.updateLastShowDate();
        } catch (Exception e) {
            Log.e("MainActivity", "MainActivity", e);
        }
    }
}
