/*
 * Gives the settings screen two read-only premium flags; each getter reads the private preference
 * store afresh on every call, so a value written elsewhere shows at the next read.
 */
package com.zaltevik.runmylife.ui.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.zaltevik.runmylife.util.UtilPreferenceService;

/**
 * The settings screen's premium flags, read from the same preferences as
 * UtilPreferenceService.hasPremiumFeatures and hasFreePremiumFeatures.
 */
public class SettingsActivityViewModel extends AndroidViewModel {

    public SettingsActivityViewModel(Application application) {
        super(application);
    }

    public boolean getUserPaidPremiumFeatures() {
        return UtilPreferenceService.getBooleanPreferences(getApplication(), UtilPreferenceService.PREMIUM_FEATURES, false);
    }

    /**
     * False until the opt-in is stored as true.
     */
    public boolean getUserFreePremiumFeatures() {
        return UtilPreferenceService.getBooleanPreferences(getApplication(), UtilPreferenceService.FREE_PREMIUM_FEATURES, false);
    }
}
