/*
 * Builds the app's settings screen by appending several preference XML resources in turn. It
 * enables premium-only entries, fills summaries from stored values, and reacts to preference
 * changes by broadcasting alarm actions to AlarmReceiver, starting RepeatTypeService, resetting
 * category filters or reapplying the theme. Calls must come in a fixed order: onAttach stores
 * context and the host callbacks, onCreate reads the premium flag, then onCreatePreferences
 * assigns prefs before any summary helper reads it. The fragment listens for changes only between
 * onResume and onPause, plus from the end of onCreatePreferences.
 */
package com.zaltevik.runmylife.ui.fragment;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;

import androidx.activity.result.contract.ActivityResultContracts;

import com.zaltevik.runmylife.MyApplication;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Reminder;
import com.zaltevik.runmylife.receiver.AlarmReceiver;
import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.service.RepeatTypeService;
import com.zaltevik.runmylife.util.UpdateDeleteService;
import com.zaltevik.runmylife.util.UtilPreferenceService;
import com.zaltevik.runmylife.util.UtilStaticService;


import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceFragmentCompat;

import app.callbacks.BackupRestoreCallbacks;
import app.callbacks.ChoicePreferenceClickListener;
import app.callbacks.PreferenceClickListener;

import util.ErrorMessages;

import timepicker.TimeSelectionCallback;

import java.util.Locale;
import java.util.Objects;

public final class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, TimeSelectionCallback {
    /**
     * Requested together with request code 3 when backup is switched on without storage access.
     */
    public static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Null until onCreatePreferences takes it from the preference manager; every update helper and
     * the change listener dereference it.
     */
    public SharedPreferences prefs;
    /**
     * Reused for each category heading in turn, so after setup it holds the tasks heading.
     */
    public PreferenceCategory headingCategory;
    public BackupRestoreCallbacks callbacks;
    public Context context;
    public Preference repeatDayPref;
    public Preference repeatWeekPref;
    public Preference repeatMonthPref;
    public Preference repeatYearPref;
    /**
     * Taken from the stored flag in onCreate and, if false, from the host's payment check in
     * onCreatePreferences; it decides which entries are enabled and whether headings get the
     * "more" suffix.
     */
    public boolean hasPremium;
    public final CategoryServiceImpl categoryService = new CategoryServiceImpl();
    /**
     * Cleared to zero whenever a picked time arrives in sendTimeBack.
     */
    public int pendingTimeRequest;
    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the fragment is created; the grant result goes to a PreferenceClickListener
     * built with 3.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new PreferenceClickListener(this, 3));

    /**
     * The lookups return null until pref_tasks has been added, so this is only called after that
     * resource is inflated.
     */
    public final void findRepeatPreferences() {
        repeatDayPref = findPreference("prefs_tasks_repeat_day");
        repeatWeekPref = findPreference("prefs_tasks_repeat_week");
        repeatMonthPref = findPreference("prefs_tasks_repeat_month");
        repeatYearPref = findPreference("prefs_tasks_repeat_year");
    }

    /**
     * Always cancels the notification alarm first, then starts it again only if notifications are
     * on. On Android 13 and later, a missing POST_NOTIFICATIONS grant launches the permission
     * request instead, and the alarm is not started here. When notifications are off, the time and
     * type entries are disabled; startNotificationAlarm re-enables them.
     */
    public final void refreshNotifications() {
        boolean notifications = prefs.getBoolean("notifications", false);
        Intent notificationAlarm = new Intent(context, AlarmReceiver.class);
        notificationAlarm.setAction("com.zaltevik.runmylife.CANCEL_NOTIFICATION_ALARM");
        context.getApplicationContext().sendBroadcast(notificationAlarm);

        if (notifications) {
            if (VERSION.SDK_INT >= VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(context, POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED) {
                    startNotificationAlarm();
                } else {
                    permissionLauncher.launch(POST_NOTIFICATIONS);
                }
            } else {
                startNotificationAlarm();
            }
        } else {
            Objects.<Preference>requireNonNull(findPreference("notifications_time")).setEnabled(false);
            Objects.<Preference>requireNonNull(findPreference("notifications_type")).setEnabled(false);
        }
    }

    /**
     * The summary shows the stored banner text, or the default string when nothing is stored.
     */
    public final void updateCelebrationBanner() {
        final EditTextPreference bannerField = findPreference("prefs_celebration_banner");
        String defaultValue = getString(R.string.title_banner_text_default);
        String text = prefs.getString("prefs_celebration_banner", defaultValue);
        if (bannerField != null) {
            bannerField.setSummary(text);
        }
    }

    /**
     * An empty argument means "show the stored value": setup passes "" and gets the stored time or
     * "8:30", while sendTimeBack passes an already formatted time such as "07:05".
     */
    public final void updateNotificationTime(String time) {
        if (time.equals("")) {
            time = String.valueOf(prefs.getString("notifications_time", "8:30"));
        }
        Objects.<Preference>requireNonNull(findPreference("notifications_time")).setSummary(time);
    }

    /**
     * Only "N" counts as normal; any other stored value, or a missing screen entry aside, shows
     * the persistent summary.
     */
    public final void updateNotificationType() {
        String list = prefs.getString("notifications_type", "N");
        final ListPreference listPreference = this.getPreferenceScreen().findPreference("notifications_type");
        if (listPreference != null)
            if (list.equals("N")) listPreference.setSummary(R.string.notify_type_normal);
            else {
                listPreference.setSummary(R.string.notify_type_persistent);
            }
    }

    /**
     * A stored "C" shows the completion summary, and only when the call comes from a real
     * preference change does it start the repeat service for "D". Unlike week, month and year, the
     * default here is "C", so with nothing stored the day entry reads as completion-based while
     * the others read as scheduled.
     */
    public final void updateRepeatDay(boolean fromSharedChange) {
        if (Objects.equals(prefs.getString("prefs_tasks_repeat_day", "C"), "C")) {
            Objects.requireNonNull(repeatDayPref).setSummary(R.string.title_tasks_completion);
            if (fromSharedChange) startRepeatService("D");
        } else {
            Objects.requireNonNull(repeatDayPref).setSummary(R.string.title_tasks_scheduled);
        }
    }

    /**
     * Same pattern as the day entry with frequency "M" and default "S"; switching back to
     * scheduled starts no service.
     */
    public final void updateRepeatMonth(boolean fromSharedChange) {
        if (Objects.equals(prefs.getString("prefs_tasks_repeat_month", "S"), "C")) {
            Objects.requireNonNull(repeatMonthPref).setSummary(R.string.title_tasks_completion);
            if (fromSharedChange) startRepeatService("M");
        } else {
            Objects.requireNonNull(repeatMonthPref).setSummary(R.string.title_tasks_scheduled);
        }
    }

    /**
     * Same pattern with frequency "W" and default "S".
     */
    public final void updateRepeatWeek(boolean fromSharedChange) {
        if (Objects.equals(prefs.getString("prefs_tasks_repeat_week", "S"), "C")) {
            Objects.requireNonNull(repeatWeekPref).setSummary(R.string.title_tasks_completion);
            if (fromSharedChange) startRepeatService("W");
        } else {
            Objects.requireNonNull(repeatWeekPref).setSummary(R.string.title_tasks_scheduled);
        }
    }

    /**
     * Same pattern with frequency "Y" and default "S".
     */
    public final void updateRepeatYear(boolean fromSharedChange) {
        if (Objects.equals(prefs.getString("prefs_tasks_repeat_year", "S"), "C")) {
            Objects.requireNonNull(repeatYearPref).setSummary(R.string.title_tasks_completion);
            if (fromSharedChange) startRepeatService("Y");
        } else {
            Objects.requireNonNull(repeatYearPref).setSummary(R.string.title_tasks_scheduled);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            this.context = context;
            callbacks = (BackupRestoreCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement Callbacks"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because PreferenceFragmentCompat calls
        // onCreatePreferences from inside its onCreate, and that code reads hasPremium.
        hasPremium = UtilPreferenceService.hasPremiumFeatures(context);
        UtilPreferenceService.hasFreePremiumFeatures(context);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A host that reports payment can turn premium on even when the stored flag says no.
        if (callbacks != null) {
            if (!hasPremium) {
                hasPremium = callbacks.checkIfUserPaidForPremiumFeatures();
            }
        }
        // Each resource is appended to the same screen, so the order of these calls is the order
        // of sections shown.
        addPreferencesFromResource(R.xml.pref_general);
        addPreferencesFromResource(R.xml.pref_notification);
        Objects.<Preference>requireNonNull(findPreference("notifications_time")).setOnPreferenceClickListener(new PreferenceClickListener(this, 2));
        // Read early because it decides below whether the category filter section is added at all;
        // on tablets prefs_category_filter is absent from the screen.
        final boolean isTablet = UtilPreferenceService.getBooleanDefaultPreferences(context, "prefs_is_tablet",
                false);
        addPreferencesFromResource(R.xml.pref_master_list);
        String title = getString(R.string.pref_header_features);
        headingCategory = findPreference("pref_features_heading");
        // Without premium the heading gets the "more" suffix; with premium the XML title is kept.
        if (!hasPremium) {
            title = (title.concat(getString(R.string.settings_more)));
            Objects.requireNonNull(headingCategory).setTitle(title);
        }
        final Preference masterListPref = findPreference("prefs_master_list");
        // Only ever enabled here; without premium the entry keeps whatever state the XML gives it.
        if (hasPremium)
            Objects.requireNonNull(masterListPref).setEnabled(true);
        addPreferencesFromResource(R.xml.pref_multi_select_tasks);
        final Preference multiSelectPref = findPreference("prefs_multi_select");
        if (hasPremium)
            Objects.requireNonNull(multiSelectPref).setEnabled(true);
        // This section is added only on phones.
        if (!isTablet) addPreferencesFromResource(R.xml.pref_category_filter);
        addPreferencesFromResource(R.xml.pref_timings);
        // Captured before pref_behaviour is added, but it is the same screen object, so the
        // lookups below still find the newly added entries.
        final PreferenceGroup prefScreen = getPreferenceScreen();
        addPreferencesFromResource(R.xml.pref_behaviour);
        final Preference overdueAllPref = prefScreen.findPreference("prefs_overdue_all_screens");
        final Preference firstDayOfWeekPref = prefScreen.findPreference("prefs_first_day_of_week");
        final Preference themePref = prefScreen.findPreference("prefs_theme");
        // The stored integer, default 0, is turned into a day name for the summary.
        int firstDayOfWeek = UtilPreferenceService.getIntegerPreferences(context, "prefs_first_day_of_week", 0);
        String firstDay = UtilPreferenceService.getFirstDayOfWeekName(context, firstDayOfWeek);
        Objects.requireNonNull(firstDayOfWeekPref).setSummary(firstDay);
        // Only premium users get the click handler that opens the day choice; otherwise both
        // entries are explicitly disabled.
        if (hasPremium) {
            Objects.requireNonNull(overdueAllPref).setEnabled(true);
            Objects.requireNonNull(firstDayOfWeekPref).setEnabled(true);
            firstDayOfWeekPref.setOnPreferenceClickListener(new ChoicePreferenceClickListener(this, firstDayOfWeekPref, 0));
        } else {
            Objects.requireNonNull(overdueAllPref).setEnabled(false);
            Objects.requireNonNull(firstDayOfWeekPref).setEnabled(false);
        }
        // Before Lollipop the theme entry is removed entirely; requireNonNull still throws if the
        // XML lacks it.
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            Objects.requireNonNull(themePref).setOnPreferenceClickListener(new ChoicePreferenceClickListener(this, themePref, 1));
        } else {
            Objects.requireNonNull(themePref);
            prefScreen.removePreference(themePref);
        }

        addPreferencesFromResource(R.xml.pref_list_screens);
        String listScreensTitle = getString(R.string.pref_header_screens);
        headingCategory = findPreference("pref_screen_heading");
        if (!hasPremium) {
            listScreensTitle = (listScreensTitle.concat(getString(R.string.settings_more)));
            Objects.requireNonNull(headingCategory).setTitle(listScreensTitle);
        }
        Preference finishedPref = findPreference("prefs_screen_finished");
        Preference tomorrowPref = findPreference("prefs_screen_tomorrow");
        Preference thisWeekPref = findPreference("prefs_screen_this_week");
        Preference thisMonthPref = findPreference("prefs_screen_this_month");
        Preference nextMonthPref = findPreference("prefs_screen_next_month");
        if (hasPremium) {
            Objects.requireNonNull(finishedPref).setEnabled(true);
            Objects.requireNonNull(tomorrowPref).setEnabled(true);
            Objects.requireNonNull(thisWeekPref).setEnabled(true);
            Objects.requireNonNull(thisMonthPref).setEnabled(true);
            Objects.requireNonNull(nextMonthPref).setEnabled(true);
        }
        // prefs is first assigned here, so none of the helpers that read it may be called above
        // this point; updateCelebrationBanner is the first.
        PreferenceManager preferenceManager = this.getPreferenceScreen().getPreferenceManager();
        prefs = preferenceManager != null ? preferenceManager.getSharedPreferences() : null;
        addPreferencesFromResource(R.xml.pref_celebration);
        updateCelebrationBanner();
        addPreferencesFromResource(R.xml.pref_backup);
        title = getString(R.string.pref_header_data_sync);
        headingCategory = findPreference("prefs_backup_heading");
        // Unlike the earlier headings, this title is always set, and premium users get the plain
        // text.
        if (!hasPremium) {
            title = (title.concat(getString(R.string.settings_more)));
        }
        Objects.requireNonNull(headingCategory).setTitle(title);
        Preference backupPref = findPreference("prefs_backup");
        // The summary shows the path of the file returned for the name "backup".
        Objects.requireNonNull(backupPref).setSummary(new UpdateDeleteService().getBackupFile(getActivity(), "backup").getPath());
        if (hasPremium) {
            backupPref.setEnabled(true);
        }
        Preference backupActionPref = findPreference("prefs_action_backup");
        Preference restoreActionPref = findPreference("prefs_action_restore");
        // Falls back to the activity when onAttach did not set the callbacks.
        if (callbacks == null) {
            callbacks = (BackupRestoreCallbacks) getActivity();
        }
        // Backup and restore share one listener class and are told apart by 0 and 1.
        Objects.requireNonNull(backupActionPref).setOnPreferenceClickListener(new PreferenceClickListener(this, 0));
        Objects.requireNonNull(restoreActionPref).setOnPreferenceClickListener(new PreferenceClickListener(this, 1));

        addPreferencesFromResource(R.xml.pref_tasks);
        listScreensTitle = getString(R.string.pref_header_tasks);
        headingCategory = findPreference("pref_tasks_heading");
        if (!hasPremium) {
            listScreensTitle = (listScreensTitle.concat(getString(R.string.settings_more)));
        }
        Objects.requireNonNull(headingCategory).setTitle(listScreensTitle);
        // Premium users get the warning entry added to the top level of the screen; others have it
        // removed, which throws if it is missing.
        if (hasPremium) {
            if (findPreference("prefs_tasks_warning") != null)
                getPreferenceScreen().addPreference(Objects.requireNonNull(findPreference("prefs_tasks_warning")));
            // The repeat entries are looked up only once and then reused.
            if (repeatDayPref == null)
                findRepeatPreferences();
            Objects.requireNonNull(repeatDayPref).setEnabled(true);
            Objects.requireNonNull(repeatWeekPref).setEnabled(true);
            Objects.requireNonNull(repeatMonthPref).setEnabled(true);
            Objects.requireNonNull(repeatYearPref).setEnabled(true);
        } else {
            getPreferenceScreen().removePreference(Objects.requireNonNull(findPreference("prefs_tasks_warning")));
        }

        // The initial enabled state of time and type mirrors the notifications switch.
        if (prefs.getBoolean("notifications", false)) {
            Objects.<Preference>requireNonNull(findPreference("notifications_time")).setEnabled(true);
            Objects.<Preference>requireNonNull(findPreference("notifications_type")).setEnabled(true);
        } else {
            Objects.<Preference>requireNonNull(findPreference("notifications_time")).setEnabled(false);
            Objects.<Preference>requireNonNull(findPreference("notifications_type")).setEnabled(false);
        }

        // Also covers the non-premium path, which skips the lookup above.
        if (repeatDayPref == null)
            findRepeatPreferences();
        // Passing false refreshes summaries without starting the repeat service during setup.
        updateRepeatDay(false);
        updateRepeatWeek(false);
        updateRepeatMonth(false);
        updateRepeatYear(false);
        updateNotificationType();
        updateNotificationTime("");
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                final Preference colourPref = findPreference("prefs_theme");
                String summary = getString(R.string.screen_colours_summary);
                // Theme 0 shows the generic colours summary; any other value shows that theme's
                // name.
                final int theme = UtilPreferenceService.getIntegerDefaultPreferences(context, "prefs_theme", 0);
                if (theme == 0) {
                    Objects.requireNonNull(colourPref).setSummary(summary);
                } else {
                    final String name = UtilPreferenceService.getThemeName(context, theme);
                    Objects.requireNonNull(colourPref).setSummary(name);
                }
            }
        }

        // Registered only after setup, so values read or written above do not reach
        // onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Listens again after a pause, such as the permission request, unregistered it.
     */
    @Override
    public void onResume() {
        super.onResume();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, changes are not delivered to this fragment at all; they are not queued for
        // later.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // If backup preference has changed, run new or cancel current alarm
        if ("prefs_backup".equals(key)) {
            // The backup alarm is cancelled on any change, then restarted only when backup is on
            // and storage permissions are held; without them the permission request is shown and
            // the alarm stays off.
            Intent backupAlarm = new Intent(context, AlarmReceiver.class);
            backupAlarm.setAction("com.zaltevik.runmylife.CANCEL_BACKUP_ALARM");
            context.getApplicationContext().sendBroadcast(backupAlarm);

            boolean runBackup = sharedPreferences.getBoolean("prefs_backup", false);
            if (runBackup) {
                if (!UtilStaticService.hasStoragePermissions(context)) {
                    androidx.core.app.ActivityCompat.requestPermissions(requireActivity(), storagePermissions, 3);
                    // Will not allow backup until permissions granted
                } else {
                    backupAlarm = new Intent(context, AlarmReceiver.class);
                    backupAlarm.setAction("com.zaltevik.runmylife.START_BACKUP_ALARM");
                    context.getApplicationContext().sendBroadcast(backupAlarm);
                }
            }
        }

        // Both keys re-run the cancel-then-start cycle, and a type change also refreshes the type
        // summary.
        if ("notifications".equals(key) || "notifications_type".equals(key)) {
            refreshNotifications();
            if ("notifications_type".equals(key))
                updateNotificationType();
        }

        if ("prefs_tasks_repeat_day".equals(key))
            updateRepeatDay(true);

        if ("prefs_tasks_repeat_week".equals(key))
            updateRepeatWeek(true);

        if ("prefs_tasks_repeat_month".equals(key))
            updateRepeatMonth(true);

        if ("prefs_tasks_repeat_year".equals(key))
            updateRepeatYear(true);

        // Guarded because a switch on a null String throws NullPointerException; any of the five
        // list-screen keys raises the same changed flag.
        if (key != null) {
            switch (key) {
                case "prefs_screen_finished":
                case "prefs_screen_tomorrow":
                case "prefs_screen_this_week":
                case "prefs_screen_this_month":
                case "prefs_screen_next_month":
                    UtilPreferenceService.setBooleanPreferences(context, "prefs_screen_list_changed", true);
                    break;
            }
        }

        // Only turning the filter off resets the category filters; turning it on does nothing
        // here.
        if ("prefs_category_filter".equals(key)) {
            if (!sharedPreferences.getBoolean("prefs_category_filter", false))
                categoryService.resetFilters(context);
        }

        if ("prefs_celebration_banner".equals(key)) {
            updateCelebrationBanner();
        }

        // The theme integer is applied to theme, primary, dark and accent colours in turn, then
        // the host activity is restarted so the new theme takes effect.
        if ("prefs_theme".equals(key)) {
            UtilPreferenceService.setBooleanPreferences(context, "prefs_theme_changed", true);
            int theme = sharedPreferences.getInt("prefs_theme", 0);
            MyApplication.setupTheme(context, theme);
            MyApplication.setupPrimaryColour(context, theme);
            MyApplication.setupDarkColour(context, theme);
            MyApplication.setupAccentColour(context, theme);
            callbacks.restartActivity();
        }
    }

    public final void startNotificationAlarm() {
        Intent notificationAlarm = new Intent(context, AlarmReceiver.class);
        notificationAlarm.setAction("com.zaltevik.runmylife.START_NOTIFICATION_ALARM");
        // Sent through the fragment's context rather than the application context used for the
        // cancel broadcasts.
        context.sendBroadcast(notificationAlarm);
        Objects.<Preference>requireNonNull(findPreference("notifications_time")).setEnabled(true);
        Objects.<Preference>requireNonNull(findPreference("notifications_type")).setEnabled(true);
    }

    /**
     * The intent carries the frequency letter and the fixed repeat type "C"; requireActivity
     * throws IllegalStateException if the fragment is not attached.
     */
    public final void startRepeatService(String repeatFrequency) {
        final Intent repeatServiceIntent = new Intent(getActivity(), RepeatTypeService.class);
        final Bundle args = new Bundle();
        args.putString("repeatFrequency", repeatFrequency);
        args.putString("repeatType", "C");
        repeatServiceIntent.putExtras(args);
        requireActivity().startService(repeatServiceIntent);
    }

    @Override
    public void sendTimeBack(int hour, int minute) {
        pendingTimeRequest = 0;
        final Reminder time = new Reminder(hour, minute);
        // Locale.US keeps ASCII digits and both parts are zero-padded, so hour 7, minute 5 becomes
        // "07:05".
        String timeStr = String.format(Locale.US, "%02d:%02d", time.getHour(), time.getMinute());
        updateNotificationTime(timeStr);
        UtilPreferenceService.setStringDefaultPreferences(context, "notifications_time", timeStr);
        // Runs after the new time is stored, so the cancel-then-start cycle uses it.
        refreshNotifications();
    }
}
