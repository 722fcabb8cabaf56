/*
 * Loads a banner ad once the ads SDK reports that initialization is complete, for one of two hosts
 * chosen by `kind`: 0 means `target` is a MainActivity, and any other value means a TimerFragment.
 * Each branch finds the host's ad view lazily, builds one AdRequest, loads it and makes the view
 * visible. The host's `adRequest` field also marks that an ad was already requested, so a later
 * callback does not load again.
 */
package app.listeners;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zaltevik.runmylife.MainActivity;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.ui.fragment.TimerFragment;

public final class AdInitListener implements OnInitializationCompleteListener {
    /**
     * Cast to the host type chosen by `kind`; if the pair does not match, the callback throws
     * ClassCastException.
     */
    public final Object target;
    public final int kind;

    public AdInitListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity)this.target;
                if (mainActivity.adView == null) {
                    // The view is looked up only when it is not cached yet; if the layout has no
                    // such view it stays null and no ad is loaded.
                    mainActivity.adView = mainActivity.findViewById(R.id.adView);
                }
                if (mainActivity.adView != null && mainActivity.adRequest == null) {
                    mainActivity.adRequest = new AdRequest.Builder().build();
                    if (mainActivity.adRequest != null) {
                        mainActivity.adView.loadAd( mainActivity.adRequest);
                        mainActivity.adView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                TimerFragment timerFragment = (TimerFragment)this.target;
                if (timerFragment.adView == null) {
                    // Searches the fragment's own root `view`, which must already be set when the
                    // callback arrives.
                    timerFragment.adView = timerFragment.view.findViewById(R.id.adView);
                }
                if (timerFragment.adView != null && timerFragment.adRequest == null) {
                    timerFragment.adRequest = new AdRequest.Builder().build();
                    timerFragment.adView.loadAd(timerFragment.adRequest);
                    timerFragment.adView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
