/*
 * Robolectric tests of the settings screen reached from the main screen's menu. Each test resets
 * the view model factory, opens settings paid or unpaid through the open helper, then acts on
 * preferences through the fragment and checks summaries, enabled state, stored preferences,
 * restarts and started services. The paid flag is written after the main screen starts and before
 * settings is built, so settings sees the chosen value. The repeat-type test runs the started
 * RepeatTypeService inline to see the task change.
 */
package com.zaltevik.runmylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.service.RepeatTypeService;
import com.zaltevik.runmylife.ui.fragment.SettingsFragment;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * The Robolectric application, through which preferences are read and the started service is
     * taken.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * The view model factory is a process-wide singleton that would keep an earlier test's
     * application and its preferences.
     */
    @Before
    public void forgetEarlierApplication() throws Exception {
        Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Opens the settings from the main screen's menu. */
    private ActivityController<SettingsActivity> open(boolean paid) throws Exception {
        Activity main = Launcher.launch();
        // Written after the main screen launches and before settings is built, so the settings
        // screen reads this value.
        UtilPreferenceService.setBooleanPreferences(context, UtilPreferenceService.PREMIUM_FEATURES, paid);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Idling lets the fragment's posted work finish before the caller looks up preferences.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The settings fragment lives in the activity's container.
     */
    private static SettingsFragment fragment(SettingsActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);
    }

    @Test
    public void preferencesShowTheirValuesAndPaidOnesStayDisabledForAnUnpaidUser() throws Exception {
        SettingsFragment settings = fragment(open(false).get());
        // With nothing stored these summaries show the defaults, 8:30 and Monday.
        assertEquals("8:30", settings.findPreference("notifications_time").getSummary().toString());
        assertEquals("Monday", settings.findPreference("prefs_first_day_of_week").getSummary().toString());
        // Each paid-only preference is checked by key, with the key as the failure message.
        for (String key : new String[]{"prefs_master_list", "prefs_multi_select", "prefs_first_day_of_week",
                "prefs_screen_tomorrow", "prefs_backup", "prefs_tasks_repeat_week"}) {
            assertFalse(key, settings.findPreference(key).isEnabled());
        }
        // The warning preference is absent from the unpaid screen, not merely disabled.
        assertNull(settings.findPreference("prefs_tasks_warning"));
        assertTrue(settings.findPreference("pref_features_heading").getTitle().toString().endsWith(context.getString(R.string.settings_more)));
    }

    @Test
    public void aSwitchKeepsItsValueAndListScreenSwitchesFlagTheMainScreen() throws Exception {
        ActivityController<SettingsActivity> controller = open(true);
        SettingsFragment settings = fragment(controller.get());
        // A pause and resume cycle runs first, so the checks below hold after the fragment has
        // resumed again.
        controller.pause().resume();
        assertTrue(settings.findPreference("prefs_screen_tomorrow").isEnabled());
        settings.findPreference("prefs_screen_tomorrow").performClick();
        // The switch defaults to true, so reading false proves the click stored a change.
        assertFalse(UtilPreferenceService.getBooleanDefaultPreferences(context, "prefs_screen_tomorrow", true));
        // The separate changed flag is what the main screen is expected to pick up.
        assertTrue(UtilPreferenceService.getBooleanPreferences(context, "prefs_screen_list_changed", false));

        // The first activity is torn down before settings is reopened, so the unchecked state must
        // come from storage.
        controller.pause().stop().destroy();
        settings = fragment(open(true).get());
        assertFalse(((androidx.preference.TwoStatePreference) settings.findPreference("prefs_screen_tomorrow")).isChecked());
    }

    @Test
    public void firstDayAndThemeArePickedFromTheirDialogs() throws Exception {
        SettingsActivity activity = open(true).get();
        SettingsFragment settings = fragment(activity);
        Preference firstDay = settings.findPreference("prefs_first_day_of_week");
        firstDay.performClick();
        // Item 2 is the third entry; with Monday at 0 the stored value is 2 and the summary reads
        // Wednesday.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, UtilPreferenceService.getIntegerPreferences(context, "prefs_first_day_of_week", 0));
        assertEquals("Wednesday", firstDay.getSummary().toString());

        settings.findPreference("prefs_theme").performClick();
        // Picking item 1 sets the static theme id to the green theme, and the activity finishes
        // and starts itself again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(R.style.Theme_RunMyLife_Green, MyApplication.themeId);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        // The restarted activity is built from the recorded intent to check the new summary.
        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("Green", fragment(restarted).findPreference("prefs_theme").getSummary().toString());
    }

    @Test
    public void repeatTypeSettingRetypesTheTasks() throws Exception {
        TaskDaoImpl taskDao = new TaskDaoImpl();
        Task weekly = new Task(null, "Bins", "2025-03-03", "2025-03-03", "Never", 1, "W", "", "S",
                1, 0, 0, 0, null, null, "", "", null, null);
        // The task is stored with repeat type "S", so a later "C" shows the service changed it.
        int id = (int) ContentUris.parseId(taskDao.insertNewTask(context, weekly));
        SettingsActivity activity = open(true).get();
        ListPreference repeatWeek = fragment(activity).findPreference("prefs_tasks_repeat_week");
        // Setting the value directly is expected to update the summary and start
        // RepeatTypeService.
        repeatWeek.setValue("C");

        assertEquals(context.getString(R.string.title_tasks_completion), repeatWeek.getSummary().toString());
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(RepeatTypeService.class.getName(), started.getComponent().getClassName());
        // The service runs inline on the test thread so the task is updated before it is read
        // back.
        Robolectric.buildIntentService(RepeatTypeService.class, started).handleIntent();
        assertEquals("C", taskDao.getTask(context, id).getRepeatType());
    }
}
