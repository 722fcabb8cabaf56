package com.zaltevik.runmylife.ui.viewmodel;

import android.app.Application;
import android.content.res.Configuration;

import androidx.lifecycle.AndroidViewModel;

import com.zaltevik.runmylife.util.UtilPreferenceService;

/**
 * The main screen's state: the paid flag, the app-use count, the chosen screen and menu entry, the
 * tablet flags and the screen settings. Flags that live in the preferences are read from there.
 */
public class MainActivityViewModel extends AndroidViewModel {

    public String screenName = "TODAY";
    /**
     * -1 means the screen is found by its name.
     */
    public int screenPosition = -1;
    public int lastMenuChosen;
    public boolean adsInitialised = false;
    public boolean tablet;
    public boolean tabletLandscape;
    public boolean tabletPortrait;
    public boolean categoryFilter;
    public boolean finishedScreenOn;
    public boolean tomorrowScreenOn;
    public boolean thisWeekScreenOn;
    public boolean thisMonthScreenOn;
    public boolean nextMonthScreenOn;

    public MainActivityViewModel(Application application) {
        super(application);
        // The activity reads the tablet flags and the screen list before its first onResume
        setTabletSettings();
        loadCategoryFilter();
        loadScreenPreferences();
    }

    public boolean getUserPaidPremiumFeatures() {
        return UtilPreferenceService.getBooleanPreferences(getApplication(), UtilPreferenceService.PREMIUM_FEATURES, false);
    }

    public void setUserPaidPremiumFeatures(boolean paid) {
        UtilPreferenceService.setBooleanPreferences(getApplication(), UtilPreferenceService.PREMIUM_FEATURES, paid);
    }

    public void incrementAppUsage() {
        UtilPreferenceService.setIntegerPreference(getApplication(), "app_usage_count", getAppUsageCount() + 1);
    }

    public int getAppUsageCount() {
        return UtilPreferenceService.getIntegerPreferences(getApplication(), "app_usage_count", 0);
    }

    public boolean getAdsInitialised() {
        return adsInitialised;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public int getScreenPosition() {
        return screenPosition;
    }

    public int getLastMenuChosen() {
        return lastMenuChosen;
    }

    public void setLastMenuChosen(int menuId) {
        lastMenuChosen = menuId;
    }

    /**
     * A tablet has a smallest width of 600dp, the width at which the tablet layouts apply.
     */
    public void setTabletSettings() {
        Configuration configuration = getApplication().getResources().getConfiguration();
        tablet = configuration.smallestScreenWidthDp >= 600;
        tabletLandscape = tablet && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        tabletPortrait = tablet && !tabletLandscape;
        UtilPreferenceService.setBooleanDefaultPreferences(getApplication(), "prefs_is_tablet", tablet);
    }

    public boolean getTablet() {
        return tablet;
    }

    public boolean getTabletLandscape() {
        return tabletLandscape;
    }

    public boolean getTabletPortrait() {
        return tabletPortrait;
    }

    public void loadCategoryFilter() {
        categoryFilter = UtilPreferenceService.getBooleanDefaultPreferences(getApplication(), "prefs_category_filter", false);
    }

    public boolean getCategoryFilter() {
        return categoryFilter;
    }

    /**
     * Reloads which screens the menu shows. The named screens are for paid users only.
     */
    public void loadScreenPreferences() {
        final boolean paid = getUserPaidPremiumFeatures();
        finishedScreenOn = UtilPreferenceService.getBooleanDefaultPreferences(getApplication(), "prefs_screen_finished", true);
        tomorrowScreenOn = paid && UtilPreferenceService.getBooleanDefaultPreferences(getApplication(), "prefs_screen_tomorrow", true);
        thisWeekScreenOn = paid && UtilPreferenceService.getBooleanDefaultPreferences(getApplication(), "prefs_screen_this_week", true);
        thisMonthScreenOn = paid && UtilPreferenceService.getBooleanDefaultPreferences(getApplication(), "prefs_screen_this_month", true);
        nextMonthScreenOn = paid && UtilPreferenceService.getBooleanDefaultPreferences(getApplication(), "prefs_screen_next_month", true);
    }

    public boolean getFinishedScreenOn() {
        return finishedScreenOn;
    }

    public boolean getTomorrowScreenOn() {
        return tomorrowScreenOn;
    }

    public boolean getThisWeekScreenOn() {
        return thisWeekScreenOn;
    }

    public boolean getThisMonthScreenOn() {
        return thisMonthScreenOn;
    }

    public boolean getNextMonthScreenOn() {
        return nextMonthScreenOn;
    }

    /**
     * The "Premium Features" entry shows until the user has paid.
     */
    public boolean getPaidScreen() {
        return !getUserPaidPremiumFeatures();
    }
}
