/*
 * Static wrappers over two SharedPreferences stores: a named private file for the app's own state,
 * such as the premium flags and the last-used category ids, and the default store that holds the
 * prefs_ keys. Each getter takes a default that comes back when the key is absent. Each setter
 * opens an editor and calls apply, so the next read sees the new value at once while the disk
 * write happens in the background. The named helpers only pick a store and a key, so the view
 * models, which read the same keys directly, see the same values.
 */
package com.zaltevik.runmylife.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zaltevik.runmylife.R;

/**
 * Preferences in two stores: the default one that the settings screen edits, and a private one for
 * the app's own state.
 */
public class UtilPreferenceService {
    /**
     * File name of the private store; renaming it would leave every value saved under the old name
     * unread.
     */
    public static final String PREFERENCES_FILE = "run_my_life_preferences";
    /** The paid flag, written by the main screen's view model after a purchase. */
    public static final String PREMIUM_FEATURES = "premium_features";
    /** The free premium features that a user opts into by watching an ad. */
    public static final String FREE_PREMIUM_FEATURES = "free_premium_features";
    /**
     * Private keys, so the category ids are reached only through the get and update methods below.
     */
    private static final String LAST_CATEGORY_ID = "last_category_id";
    private static final String LAST_MASTER_CATEGORY_ID = "last_master_category_id";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Private, unlike getPreferences: other classes reach the default store only through the typed
     * helpers.
     */
    private static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A key stored with another type makes the SharedPreferences getters throw ClassCastException
     * instead of returning the default.
     */
    public static boolean getBooleanDefaultPreferences(Context context, String key, boolean defaultValue) {
        return getDefaultPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanDefaultPreferences(Context context, String key, boolean value) {
        getDefaultPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntegerDefaultPreferences(Context context, String key, int defaultValue) {
        return getDefaultPreferences(context).getInt(key, defaultValue);
    }

    public static void setIntegerDefaultPreferences(Context context, String key, int value) {
        getDefaultPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getStringDefaultPreferences(Context context, String key, String defaultValue) {
        return getDefaultPreferences(context).getString(key, defaultValue);
    }

    public static void setStringDefaultPreferences(Context context, String key, String value) {
        getDefaultPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPreferences(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanPreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntegerPreferences(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void setIntegerPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getStringPreferences(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setStringPreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Same key and default as the view models' getUserPaidPremiumFeatures, so both report false
     * until true is written.
     */
    public static boolean hasPremiumFeatures(Context context) {
        return getBooleanPreferences(context, PREMIUM_FEATURES, false);
    }

    public static boolean hasFreePremiumFeatures(Context context) {
        return getBooleanPreferences(context, FREE_PREMIUM_FEATURES, false);
    }

    /**
     * Writing false turns the free features off again; hasFreePremiumFeatures then reads false.
     */
    public static void setOptInFreePremiumFeatures(Context context, boolean optIn) {
        setBooleanPreferences(context, FREE_PREMIUM_FEATURES, optIn);
    }

    public static boolean hasMultiSelectFeatures(Context context) {
        return getBooleanDefaultPreferences(context, "prefs_multi_select", false);
    }

    public static void setMultiSelectFeatures(Context context, boolean enabled) {
        setBooleanDefaultPreferences(context, "prefs_multi_select", enabled);
    }

    /**
     * Only ever writes true; no method here sets prefs_master_list back to false.
     */
    public static void setMasterListPreferenceTrue(Context context) {
        setBooleanDefaultPreferences(context, "prefs_master_list", true);
    }

    /**
     * "C" when tasks that repeat by this frequency (D, W, M or Y) count from completion, "S" when
     * they keep their schedule. Days default to "C", the others to "S".
     */
    public static String getRepeatTypePreference(Context context, String frequency) {
        // A null frequency makes the string switch throw NullPointerException. Any value other
        // than D, W or M falls to the yearly key, so "X" returns the year setting, or "S" when it
        // is unset.
        switch (frequency) {
            case "D":
                return getStringDefaultPreferences(context, "prefs_tasks_repeat_day", "C");
            case "W":
                return getStringDefaultPreferences(context, "prefs_tasks_repeat_week", "S");
            case "M":
                return getStringDefaultPreferences(context, "prefs_tasks_repeat_month", "S");
            default:
                return getStringDefaultPreferences(context, "prefs_tasks_repeat_year", "S");
        }
    }

    public static String getThemeName(Context context, int index) {
        // The index is used as given: a value outside the array's range throws
        // ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.themes)[index];
    }

    public static String getFirstDayOfWeekName(Context context, int index) {
        return context.getResources().getStringArray(R.array.days)[index];
    }

    public static int getLastCategoryId(Context context) {
        // -1 means no category has been stored yet.
        return getIntegerPreferences(context, LAST_CATEGORY_ID, -1);
    }

    public static void updateLastCategoryId(Context context, int categoryId) {
        setIntegerPreference(context, LAST_CATEGORY_ID, categoryId);
    }

    public static int getLastMasterCategoryId(Context context) {
        return getIntegerPreferences(context, LAST_MASTER_CATEGORY_ID, -1);
    }

    public static void updateLastMasterCategoryId(Context context, Integer categoryId) {
        // The Integer is unboxed for setIntegerPreference, so a null id throws
        // NullPointerException.
        setIntegerPreference(context, LAST_MASTER_CATEGORY_ID, categoryId);
    }
}
