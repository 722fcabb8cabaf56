/*
 * Robolectric tests of the daily reminder set up from the settings screen. Each test first clears
 * the cached view model factory, grants the notification permission, and opens SettingsActivity,
 * keeping its SettingsFragment so that preferences can be clicked by key. The reminder test turns
 * notifications on, sets a time, checks the repeating alarm, fires it, and reads the
 * notification's title, text and action intents. It then runs the completion service from the
 * first action and turns notifications off again. The other test checks that cancelling the time
 * picker does not stop it from opening again.
 */
package com.zaltevik.runmylife.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.SettingsActivity;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.service.TaskCompletedService;
import com.zaltevik.runmylife.service.TaskDeleteService;
import com.zaltevik.runmylife.service.TaskFinishService;
import com.zaltevik.runmylife.service.TaskSkipService;
import com.zaltevik.runmylife.ui.fragment.SettingsFragment;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilStaticService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsReminderTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the alarm manager. It is used to read the scheduled alarms, fire them and check
     * that they are cancelled.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private SettingsFragment settings;

    @Before
    public void openSettings() throws Exception {
        // Clears the static cached AndroidViewModelFactory, so it is not reused from an earlier
        // test's application.
        Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Granted before the activity starts, so that posting the reminder is permitted.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);
    }

    private void click(String key) {
        // Clicks the preference with that key, then idles so its handler and any dialog it opens
        // have run.
        settings.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TimePickerDialog pickTime() {
        // Clicking the time preference opens a TimePickerDialog, which is the latest dialog shown.
        click("notifications_time");
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void dailyReminderListsTheTasksDueAndItsActionsDealWithThem() {
        String today = new UtilDateService().getCurrentDate();
        TaskDaoImpl taskDao = new TaskDaoImpl();
        // Due today and repeating weekly.
        int bins = (int) ContentUris.parseId(taskDao.insertNewTask(context, new Task(null, "Bins", today, today, "Never",
                1, "W", "", "S", 1, 0, 0, 0, null, null, "", "", null, null)));
        // Also due today, with repeat number 0.
        int post = (int) ContentUris.parseId(taskDao.insertNewTask(context, new Task(null, "Post letter", today, today, "Never",
                0, "D", "", "C", 1, 0, 0, 0, null, null, "", "", null, null)));
        // Due far in the future, so it must not appear among the tasks due.
        taskDao.insertNewTask(context, new Task(null, "Later", today, "2999-01-01", "Never",
                0, "D", "", "C", 1, 0, 0, 0, null, null, "", "", null, null));

        // Notifications are switched on before the time is set.
        click("notifications");
        TimePickerDialog picker = pickTime();
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The summary shows the chosen time padded to two digits, here 7 and 45 as "07:45".
        assertEquals("07:45", settings.findPreference("notifications_time").getSummary().toString());
        // Exactly one alarm, set at the chosen hour and minute and repeating every
        // AlarmManager.INTERVAL_DAY.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Firing the alarm builds the notification, and the idle lets any posted work finish.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(UtilStaticService.NOTIFICATION_ID);
        assertNotNull(notification);
        // The title counts the tasks due, two, and the text joins their names with ", " in
        // insertion order.
        assertEquals("Tasks due: 2", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bins, Post letter", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The four actions, in order, are complete, skip, finish and delete. Each starts its
        // service with the ids of both due tasks under "ids".
        Class<?>[] services = {TaskCompletedService.class, TaskSkipService.class, TaskFinishService.class, TaskDeleteService.class};
        for (int i = 0; i < services.length; i++) {
            Intent action = shadowOf(notification.actions[i].actionIntent).getSavedIntent();
            assertEquals(services[i].getName(), action.getComponent().getClassName());
            assertEquals(new ArrayList<>(Arrays.asList(bins, post)), action.getIntegerArrayListExtra("ids"));
        }

        Intent complete = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        // Runs the complete action's service on its saved intent.
        Robolectric.buildIntentService(TaskCompletedService.class, complete).handleIntent();
        // The weekly task records today as its last date, while the task with repeat number 0 is
        // marked finished.
        assertEquals(today, taskDao.getTask(context, bins).getLastDateSaving());
        assertTrue(taskDao.getTask(context, post).isFinished());
        // Handling the action also removes the reminder notification.
        assertNull(shadowOf(manager).getNotification(UtilStaticService.NOTIFICATION_ID));

        // Clicking the switch a second time turns notifications off and cancels the alarm.
        click("notifications");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aCancelledTimePickerOpensAgain() {
        click("notifications");
        pickTime().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the recorded dialogs, so the check below can only pass if pickTime opens a new
        // picker.
        ShadowDialog.reset();
        assertNotNull(pickTime());
    }
}
