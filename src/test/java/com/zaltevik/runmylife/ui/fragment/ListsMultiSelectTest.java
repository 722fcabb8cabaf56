/*
 * Runs the multi-select actions of the Today and All tasks pages and reads the results back
 * through TaskServiceImpl. A @Before step turns on the paid and multi-select preferences. Each
 * test then stores tasks due today that repeat every 3 days and launches the activity. selectThen
 * checks rows on the current page's ListView, then runs one item of that page's action mode menu
 * and settles.
 */
package com.zaltevik.runmylife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ActionMode;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.google.android.material.navigation.NavigationView;
import com.zaltevik.runmylife.Launcher;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Multi-select on the main screen's Today and All tasks pages, a paid feature. */
@RunWith(RobolectricTestRunner.class)
public class ListsMultiSelectTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TaskServiceImpl taskService = new TaskServiceImpl();
    private final String today = new UtilDateService().getCurrentDate();
    private Activity activity;

    @Before
    public void paidUser() {
        // what MainActivity stores once a purchase is made (enablePaidFeatures)
        UtilPreferenceService.setBooleanPreferences(context, UtilPreferenceService.PREMIUM_FEATURES, true);
        UtilPreferenceService.setMultiSelectFeatures(context, true);
    }

    private int task(String name) {
        // The 3-day repeat is what the skip check below expects the next date to move by.
        return ListsTodayTest.task(taskService, context, name, today, 3);
    }

    /** Long-presses the rows of these tasks, then picks the item from the action bar's menu. */
    private void selectThen(int itemId, String... names) throws Exception {
        for (String name : names) {
            // The position returned by row, counted over the page rows, is used directly as the
            // ListView position.
            ListsTodayTest.list(activity).setItemChecked(ListsTodayTest.row(activity, name), true);
        }
        Fragment page = ListsTodayTest.page(activity);
        // The action mode belongs to whichever of the two page fragments is showing. Checking rows
        // must have started it, or the menu call below fails on null.
        ActionMode mode = page instanceof TodayTaskListFragment ? ((TodayTaskListFragment) page).actionMode : ((AllTasksListFragment) page).actionMode;
        // When no names are passed, nothing new is checked and the item runs on the current
        // selection.
        mode.getMenu().performIdentifierAction(itemId, 0);
        Launcher.settle();
    }

    private static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();
    }

    @Test
    public void todaySharesSkipsMovesDeletesAndCompletesAll() throws Exception {
        task("Water plants");
        int skip = task("Mow lawn");
        int move = task("Feed cat");
        int delete = task("Post letter");
        int other = task("Pay rent");
        // Robolectric's package manager has no app for a text/plain ACTION_SEND, so a fake target
        // is registered for the share to resolve to.
        ResolveInfo shareTarget = new ResolveInfo();
        shareTarget.activityInfo = new android.content.pm.ActivityInfo();
        shareTarget.activityInfo.packageName = "share.target";
        shareTarget.activityInfo.name = "Share";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), shareTarget);
        activity = Launcher.launch();

        selectThen(R.id.action_share, "Water plants");
        // The share starts a chooser whose EXTRA_INTENT carries the shared text, and that text
        // must contain the selected task's name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Water plants"));
        selectThen(R.id.action_skip_task, "Mow lawn");
        assertEquals(new UtilDateService().dateAdd(today, 3), taskService.getTask(context, skip).getNextDateSaving());
        int oldCategory = taskService.getTask(context, move).getCategoryId();
        selectThen(R.id.action_change_category, "Feed cat");
        CategoryFragment picker = (CategoryFragment) ListsTodayTest.page(activity).getChildFragmentManager().findFragmentByTag("category_fragment");
        // Clicks the picker's last row. The check only needs the resulting category to differ from
        // the old one.
        picker.listView.performItemClick(null, picker.listView.getCount() - 1, 0);
        Launcher.settle();
        assertNotEquals(oldCategory, (int) taskService.getTask(context, move).getCategoryId());
        selectThen(R.id.action_delete_task, "Post letter");
        confirm();
        assertNull(taskService.getTask(context, delete));

        // Pay rent is checked first so that the action mode exists, and then select all checks
        // every row.
        selectThen(R.id.action_select_all, "Pay rent");
        selectThen(R.id.action_complete_today);
        assertEquals(today, taskService.getTask(context, other).getLastDateSaving());
        // Complete today gives today as the last date for the selected tasks, including the one
        // whose category was just changed.
        assertEquals(today, taskService.getTask(context, move).getLastDateSaving());
    }

    @Test
    public void allTasksFinishesAndCompletesTheSelectionOnAChosenDate() throws Exception {
        int finish = task("Old project");
        int first = task("Water plants");
        int second = task("Feed cat");
        activity = Launcher.launch();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
        drawer.performIdentifierAction(R.id.nav_all, 0);
        Launcher.settle();

        selectThen(R.id.action_finished_task, "Old project");
        confirm();
        assertTrue(taskService.getTask(context, finish).isFinished());
        // Both rows are checked before the date item is chosen, so a single chosen date applies to
        // both tasks.
        selectThen(R.id.action_complete_choose_date, "Water plants", "Feed cat");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        assertEquals(today, taskService.getTask(context, first).getLastDateSaving());
        assertEquals(today, taskService.getTask(context, second).getLastDateSaving());
    }
}
