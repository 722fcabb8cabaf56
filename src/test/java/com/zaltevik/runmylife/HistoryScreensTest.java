/*
 * Tests the task history screen, reached as a user would: the main activity is launched, the
 * task's row menu picks show history, and the activity is built from the intent that started.
 * insertTask writes one weekly task plus one history entry per given date, each 90 seconds long
 * with the note "sunny". The taskId field it sets is read by open and history(). Checks cover the
 * header and summary text, deleting one or all entries and how the task's last and next dates
 * follow, editing an entry's time, note and date, and the fragment the edit refreshes after
 * recreation. The static settle helper is also used by FinishedScreenTest.
 */
package com.zaltevik.runmylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.dao.TaskHistoryDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The task history screen, opened from a task's menu on the main screen (the form's menu: TaskFormTest). */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TaskDaoImpl taskDao = new TaskDaoImpl();
    private final TaskHistoryDaoImpl historyDao = new TaskHistoryDaoImpl();
    /**
     * Set by insertTask and read by open and history(), so every test inserts its task before
     * calling either.
     */
    private int taskId;

    /** A weekly task whose history group is itself, done on the given dates (90 s each). */
    private void insertTask(String... dates) {
        // A new "Garden" category is created on each call; its code "GAR" is what the header
        // circle is asserted to show.
        int categoryId = (int) ContentUris.parseId(new CategoryDaoImpl().insertNewCategory(context,
                new Category("Garden", "#ff80CBC4", "GAR", 1)));
        // The last given date becomes the task's last date, so callers pass dates oldest first;
        // with no dates, dates[dates.length - 1] throws ArrayIndexOutOfBoundsException.
        Task task = new Task(null, "Water plants", "2024-01-01", "2024-02-01", dates[dates.length - 1], 1, "W",
                "Every 1 week", "S", categoryId, 0, 0, 0, null, null, "M", "M", null, null);
        // The id is only known after insertion, so the task is updated again to point its history
        // group at itself.
        taskId = (int) ContentUris.parseId(taskDao.insertNewTask(context, task));
        task.setId(taskId);
        task.setHistoryTaskId(taskId);
        taskDao.updateTask(context, task, taskId);
        for (String date : dates) {
            // Each entry has the task as both its task and its history group, so
            // getTaskHistoryByHistoryTaskId returns all of them.
            historyDao.insertNewTaskHistory(context, new TaskHistory(taskId, taskId, date, 90, "sunny", "C", context));
        }
    }

    /** Opens the history from the task's menu on the main screen. */
    private TaskHistoryListActivity open() throws Exception {
        Activity main = Launcher.launch();
        TaskFormTest.rowMenu(main, taskId, R.id.action_show_history_today);
        Intent intent = shadowOf(main).getNextStartedActivity();
        TaskHistoryListActivity activity = Robolectric.buildActivity(TaskHistoryListActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the cursor loaders finish on their own thread and deliver on the main looper. */
    static void settle() {
        try {
            Launcher.settle();
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is turned into an AssertionError, so callers need no throws
            // clause and a failure still fails the test.
            throw new AssertionError(e);
        }
    }

    private ArrayList<TaskHistory> history() {
        // The asserts below read index 0 as the newest entry, including after an edit has moved an
        // entry's date.
        return historyDao.getTaskHistoryByHistoryTaskId(context, taskId);
    }

    private String text(TaskHistoryListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View row(TaskHistoryListActivity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        // Asks the adapter for a fresh row view rather than a ListView child, so this works
        // whether or not the list has been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void historyShowsTheTaskAndDeletesFollowTheTask() throws Exception {
        // The tests that check dates or summary text turn "prefs_timings" off; the time-editing
        // test leaves it as it is and reads the minute and second fields.
        UtilPreferenceService.setBooleanDefaultPreferences(context, "prefs_timings", false);
        // Three entries seven days apart, so the task's last date is 2024-03-15.
        insertTask("2024-03-01", "2024-03-08", "2024-03-15");
        TaskHistoryListActivity activity = open();

        assertEquals("Water plants", text(activity, R.id.task_name));
        assertEquals("GAR", text(activity, R.id.circle));
        String messages = text(activity, R.id.messages);
        // The message text is passed as the assertion message, so a failure prints the whole
        // summary.
        assertTrue(messages, messages.contains("Completed 3 times") && messages.contains("Due every week")
                && messages.contains("every 7 days"));
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        TextView note = row(activity, 0).findViewById(R.id.task_history_note);
        assertEquals("Note: sunny", note.getText().toString());

        // the newest entry is first; deleting it moves the task's last date back, and the next
        // date follows the schedule past it
        row(activity, 0).findViewById(R.id.delete_history).performClick();
        settle();
        assertEquals(2, history().size());
        assertEquals("2024-03-08", taskDao.getTask(context, taskId).getLastDateSaving());
        assertEquals("2024-03-14", taskDao.getTask(context, taskId).getNextDateSaving());
        assertTrue(text(activity, R.id.messages).contains("Completed 2 times"));
        assertEquals(2, list.getAdapter().getCount());

        // Delete-all needs the dialog's positive button; afterwards the last date is "Never" while
        // the next date is left at 2024-03-14.
        shadowOf(activity).clickMenuItem(R.id.action_delete_all_task_history);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, history().size());
        assertEquals("Never", taskDao.getTask(context, taskId).getLastDateSaving());
        assertEquals("2024-03-14", taskDao.getTask(context, taskId).getNextDateSaving());
        assertTrue(text(activity, R.id.messages).contains("Completed 0 times"));
    }

    @Test
    public void editingAnEntrySavesTimeNoteAndDate() throws Exception {
        // Both entries last 90 seconds, which the form shows as minute 1 and seconds 30.
        insertTask("2024-03-01", "2024-03-08");
        TaskHistoryListActivity activity = open();
        ListView list = activity.findViewById(android.R.id.list);
        // the older entry (second row) is opened and moved after the newer one
        list.performItemClick(row(activity, 1), 1, 0);
        settle();
        assertEquals("1", text(activity, R.id.minute_value));
        assertEquals("30", text(activity, R.id.seconds_value));
        // Worked example: 1 min 30 s, plus one minute twice, minus one minute, minus one second
        // gives 2 min 29 s, saved as 149 seconds.
        activity.findViewById(R.id.minute_plus_one).performClick();
        activity.findViewById(R.id.minute_plus_one).performClick();
        activity.findViewById(R.id.minute_minus_one).performClick();
        activity.findViewById(R.id.second_minus_one).performClick();
        ((EditText) activity.findViewById(R.id.note_value)).setText("windy");
        activity.findViewById(R.id.date_value).performClick();
        settle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePickerDialog counts months from 0, so month 2 is March and the entry moves to
        // 2024-03-12, after the other entry's 2024-03-08.
        dialog.updateDate(2024, 2, 12);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        activity.findViewById(R.id.save_button).performClick();
        settle();

        // The moved entry is now the newest, so it is first, and the task's last date follows it
        // to 2024-03-12.
        TaskHistory edited = history().get(0);
        assertEquals("2024-03-12", edited.getCompletedDateSaving());
        assertEquals(Integer.valueOf(149), edited.getTimeSeconds());
        assertEquals("windy", edited.getNote());
        assertEquals("2024-03-12", taskDao.getTask(context, taskId).getLastDateSaving());
        assertEquals("2024-03-14", taskDao.getTask(context, taskId).getNextDateSaving());
        // back on the list, which shows the moved entry first
        assertEquals(View.GONE, activity.findViewById(R.id.save_button).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
    }

    /** The first entry's edit button, then 20 March 2024 in the date picker. */
    private void editFirstDateTo20March(TaskHistoryListActivity activity) {
        // With two entries listed newest first, row 1 holds 2024-03-01, so moving it to 20 March
        // makes it the newest.
        row(activity, 1).findViewById(R.id.edit_history).performClick();
        settle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(2024, 2, 20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void editingOnlyTheDateKeepsTheEntryInTheTasksHistory() throws Exception {
        UtilPreferenceService.setBooleanDefaultPreferences(context, "prefs_timings", false);
        // A second history group, for task 99, is written first; the edited entry must stay in
        // this task's group of two.
        historyDao.insertNewTaskHistory(context, new TaskHistory(99, 99, "2024-01-01", 0, null, "C", context));
        insertTask("2024-03-01", "2024-03-08");
        TaskHistoryListActivity activity = open();
        editFirstDateTo20March(activity);

        assertEquals(2, history().size());
        assertEquals("2024-03-20", history().get(0).getCompletedDateSaving());
        assertEquals("2024-03-20", taskDao.getTask(context, taskId).getLastDateSaving());
    }

    @Test
    public void afterRotationEditingADateRefreshesTheShownList() throws Exception {
        UtilPreferenceService.setBooleanDefaultPreferences(context, "prefs_timings", false);
        insertTask("2024-03-01", "2024-03-08");
        Activity main = Launcher.launch();
        TaskFormTest.rowMenu(main, taskId, R.id.action_show_history_today);
        // The controller is kept so that recreate can rebuild the activity as a rotation would.
        ActivityController<TaskHistoryListActivity> controller = Robolectric.buildActivity(
                TaskHistoryListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settle();
        controller.recreate();
        settle();
        // After recreate, the controller returns the new instance, and that is the one the edit
        // has to act on.
        TaskHistoryListActivity activity = controller.get();
        editFirstDateTo20March(activity);

        // the list that the edit refreshes is the restored one on the screen
        assertSame(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container),
                activity.historyFragment);
    }
}
