package com.zaltevik.runmylife;

import android.app.Application;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.zaltevik.runmylife.util.UtilPreferenceService;

/**
 * Holds the colour theme that the user picked in the settings (prefs_theme, an index into
 * R.array.themes). Each screen takes themeId as its theme before it is created.
 */
public class MyApplication extends Application {
    /** Per entry of R.array.themes: the colour theme, its primary, dark and accent colours. */
    private static final int[][] THEMES = {
            {R.style.Theme_RunMyLife_Blue, R.color.primary, R.color.primary_dark, R.color.accent},
            {R.style.Theme_RunMyLife_Green, R.color.green_primary, R.color.green_primary_dark, R.color.green_accent},
            {R.style.Theme_RunMyLife_Red, R.color.red_primary, R.color.red_primary_dark, R.color.red_accent},
            {R.style.Theme_RunMyLife_Purple, R.color.purple_primary, R.color.purple_primary_dark, R.color.purple_accent}};

    public static int themeId = R.style.Theme_RunMyLife_Blue;
    public static int primaryColour;
    public static int darkColour;
    public static int accentColour;

    @Override
    public void onCreate() {
        super.onCreate();
        loadThemeColours(this);
    }

    /** The theme's entry; -1 reads the index from the settings. */
    private static int[] theme(Context context, int theme) {
        if (theme < 0) {
            theme = UtilPreferenceService.getIntegerDefaultPreferences(context, "prefs_theme", 0);
        }
        return THEMES[theme < THEMES.length ? theme : 0];
    }

    /** Reads the chosen theme and its colours from the settings. */
    public static void loadThemeColours(Context context) {
        setupTheme(context, -1);
        setupPrimaryColour(context, -1);
        setupDarkColour(context, -1);
        setupAccentColour(context, -1);
    }

    public static void setupTheme(Context context, int theme) {
        themeId = theme(context, theme)[0];
    }

    public static void setupPrimaryColour(Context context, int theme) {
        primaryColour = ContextCompat.getColor(context, theme(context, theme)[1]);
    }

    public static void setupDarkColour(Context context, int theme) {
        darkColour = ContextCompat.getColor(context, theme(context, theme)[2]);
    }

    public static void setupAccentColour(Context context, int theme) {
        accentColour = ContextCompat.getColor(context, theme(context, theme)[3]);
    }

    /** The recent-apps entry takes the primary colour of the chosen theme. */
    public static void updateTaskDescriptionColour(Context context) {
        setupPrimaryColour(context, -1);
    }

    public static int getHeaderColour(Context context) {
        return primaryColour;
    }

    public static int getToolbarTextColor(Context context) {
        return primaryColour;
    }

    public static int getTitleTextColor(Context context) {
        return primaryColour;
    }
}
