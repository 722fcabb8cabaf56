/*
 * Drives the finished-tasks screen under Robolectric. Each test writes tasks directly through the
 * DAOs and launches the main activity. It fires the drawer's finished entry and builds the screen
 * from the intent that the tap started. After every action the shared settle step from
 * HistoryScreensTest runs, so list loads finish before counts or database rows are checked. The
 * first test covers search and the per-row dialog (history, restore, delete). The second covers
 * multi-select restore and confirmed delete.
 */
package com.zaltevik.runmylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.ui.fragment.FinishedListFragment;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The finished tasks screen, as the drawer's "Finished" entry opens it. */
@RunWith(RobolectricTestRunner.class)
public class FinishedScreenTest {
    /**
     * The DAOs and the preference service write through this application context, and the
     * activities built later read the same data.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final TaskDaoImpl taskDao = new TaskDaoImpl();
    /**
     * Stays zero until the first insert, so insertTask creates the "Home" category once per test
     * instance and reuses its id afterwards.
     */
    private int categoryId;

    private int insertTask(String name, String lastDate, int archived) {
        if (categoryId == 0) {
            categoryId = (int) ContentUris.parseId(new CategoryDaoImpl().insertNewCategory(context,
                    new Category("Home", "#ff80CBC4", "HOM", 1)));
        }
        // Passing 1 for archived puts a task on the finished list and 0 keeps it off, which is why
        // three inserts give a list of two.
        Task task = new Task(null, name, "2024-01-01", null, lastDate, 0, "D", "Does not repeat", "S",
                categoryId, archived, 0, 0, null, null, "M", "M", null, null);
        // The id exists only after insertion, so the row is updated again with its own id as its
        // history group.
        int id = (int) ContentUris.parseId(taskDao.insertNewTask(context, task));
        task.setId(id);
        task.setHistoryTaskId(id);
        taskDao.updateTask(context, task, id);
        return id;
    }

    private FinishedActivity open() throws Exception {
        Activity main = Launcher.launch();
        ((NavigationView) main.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(R.id.nav_finished, 0);
        FinishedActivity activity = Robolectric.buildActivity(FinishedActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Until the loader has delivered, the list is empty and getCount would read 0.
        HistoryScreensTest.settle();
        return activity;
    }

    private ListView list(FinishedActivity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /** Taps the row, which opens its context menu, and picks the menu's item at index. */
    private void pick(FinishedActivity activity, int row, int item) {
        ListView list = list(activity);
        // Passing the row's view, position and id acts as a tap; the screen answers with an alert
        // dialog whose items are picked by index from 0.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        HistoryScreensTest.settle();
    }

    @Test
    public void finishedTasksAreSearchedRestoredDeletedAndShowTheirHistory() throws Exception {
        int fence = insertTask("Paint fence", "2024-03-01", 1);
        int roof = insertTask("Fix roof", "Never", 1);
        insertTask("Water plants", "Never", 0);
        FinishedActivity activity = open();
        FinishedListFragment fragment = (FinishedListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        assertEquals(2, list(activity).getCount());

        // Only "Paint fence" matches, and the header view at task_date reports both the filter and
        // the count.
        fragment.searchView.setQuery("fence", false);
        HistoryScreensTest.settle();
        assertEquals(1, list(activity).getCount());
        assertEquals("Finished tasks - Filter: fence - 1 task found",
                ((TextView) activity.findViewById(R.id.task_date)).getText().toString());
        fragment.searchView.setQuery("", false);
        HistoryScreensTest.settle();
        assertEquals(2, list(activity).getCount());

        // rows: "Paint fence" (has history: show history, restore, delete), "Fix roof" (restore, delete)
        pick(activity, 0, 0);
        // Item 0 of the first row is show history; the started intent carries the task's id under
        // "task_id".
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskHistoryListActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(fence, history.getIntExtra("task_id", -1));

        // "Fix roof" has no history item, so its item 0 is restore; once restored it is no longer
        // finished and drops off the list.
        pick(activity, 1, 0);
        assertEquals(false, taskDao.getTask(context, roof).isFinished());
        assertEquals(1, list(activity).getCount());

        // Only "Paint fence" remains at row 0, and its item 2 is delete, so the task row is gone
        // from the database.
        pick(activity, 0, 2);
        assertNull(taskDao.getTask(context, fence));
        assertEquals(0, list(activity).getCount());
    }

    @Test
    public void severalFinishedTasksAreRestoredOrDeletedTogether() throws Exception {
        // Both the premium flag and multi-select are set before open(), so the list lets checked
        // rows feed the restore and delete actions.
        UtilPreferenceService.setBooleanPreferences(context, UtilPreferenceService.PREMIUM_FEATURES, true);
        UtilPreferenceService.setMultiSelectFeatures(context, true);
        int a = insertTask("Paint fence", "Never", 1);
        int b = insertTask("Fix roof", "Never", 1);
        int c = insertTask("Sell bike", "Never", 1);
        FinishedActivity activity = open();

        list(activity).setItemChecked(0, true);
        list(activity).setItemChecked(1, true);
        // Restore acts without a dialog; rows 0 and 1 turn out to be tasks a and b, leaving c
        // alone on the list.
        activity.findViewById(R.id.action_restore_task).performClick();
        HistoryScreensTest.settle();
        assertEquals(false, taskDao.getTask(context, a).isFinished());
        assertEquals(false, taskDao.getTask(context, b).isFinished());
        assertEquals(1, list(activity).getCount());

        list(activity).setItemChecked(0, true);
        // Delete asks first, and task c is gone only after the positive button is clicked and the
        // screen settles.
        activity.findViewById(R.id.action_delete_task).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HistoryScreensTest.settle();
        assertNull(taskDao.getTask(context, c));
        assertEquals(0, list(activity).getCount());
    }
}
