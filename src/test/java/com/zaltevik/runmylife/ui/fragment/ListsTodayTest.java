/*
 * Supplies the helpers the other list tests use to store tasks and to find and tap rows on the
 * main screen's current page, plus the Today row-menu test. page gets the ViewPager's current
 * fragment, and list gets its ListView. row finds a task's position in Launcher.pageRows. rowMenu
 * chains these: it scrolls to that position, clicks the row, then clicks the matching entry of the
 * dialog menu that opens.
 */
package com.zaltevik.runmylife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.Launcher;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.util.UtilDateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The Today page of the main screen: a row's menu completes, skips, edits and deletes its task. */
@RunWith(RobolectricTestRunner.class)
public class ListsTodayTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TaskServiceImpl taskService = new TaskServiceImpl();
    private final UtilDateService dates = new UtilDateService();
    private final String today = dates.getCurrentDate();

    /** A task stored the way the task form stores one: its history id is its own id. */
    static int task(TaskServiceImpl taskService, Context context, String name, String next, int repeat) {
        // next fills both date fields. The task recurs daily by the given repeat in category id 1,
        // with "Never" as its last date.
        int id = taskService.insertTask(context, new Task(null, name, next, next, "Never", repeat, "D", "", "S", 1, 0, 0, 0, null, null, "", "", null, null));
        Task task = taskService.getTask(context, id);
        task.setHistoryTaskId(id);
        taskService.updateTask(context, task, id);
        return id;
    }

    /** The page the main screen shows. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F page(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // The result of instantiateItem for the current position is cast to whatever fragment type
        // the caller expects, so a wrong type only fails where the caller uses it.
        return (F) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    static ListView list(Activity activity) {
        return page(activity).getView().findViewById(android.R.id.list);
    }

    /** The position of the row that shows this name on the current page. */
    static int row(Activity activity, String name) {
        List<String> rows = Launcher.pageRows(activity);
        for (int i = 0; i < rows.size(); i++) {
            // Rows starting with "# " never match. The index still counts every row, so it only
            // matches ListView positions if pageRows lists rows in adapter order.
            if (!rows.get(i).startsWith("# ") && rows.get(i).contains(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not in " + rows);
    }

    /** Taps the row, then the entry of the menu that opens on it, and lets the list reload. */
    static void rowMenu(Activity activity, String name, int itemId) throws Exception {
        ListView list = list(activity);
        int position = row(activity, name);
        // setSelection scrolls the row into view, and the 100 ms idle lets the list lay out so
        // that the row has a child view.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child views are indexed from the first visible row, so the position minus
        // getFirstVisiblePosition picks the row's view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The menu dialog's list holds MenuItem objects, which are matched by item id rather than
        // by text or place.
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                menu.getListView().performItemClick(null, i, 0);
                Launcher.settle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + itemId + " on " + name);
    }

    @Test
    public void rowMenuCompletesOnTodayYesterdayOrAChosenDateSkipsEditsAndDeletes() throws Exception {
        int done = task(taskService, context, "Water plants", today, 1);
        int late = task(taskService, context, "Feed cat", today, 1);
        // The repeats are 1, 1, 7, 3 and 0 days. Only the skip check reads the repeat, and 0 makes
        // Post letter a one-off.
        int chosen = task(taskService, context, "Pay rent", today, 7);
        int skipped = task(taskService, context, "Mow lawn", today, 3);
        int once = task(taskService, context, "Post letter", today, 0);
        Activity activity = Launcher.launch();

        rowMenu(activity, "Water plants", R.id.action_complete_today);
        rowMenu(activity, "Feed cat", R.id.action_complete_yesterday);
        rowMenu(activity, "Mow lawn", R.id.action_skip_task_today);
        rowMenu(activity, "Pay rent", R.id.action_complete_choose_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String twoDaysAgo = dates.dateAdd(today, -2);
        // DatePicker months count from 0, so the month taken from the "yyyy-MM-dd" string is
        // lowered by one. For example, "2025-03-05" becomes year 2025, month 2, day 5.
        picker.updateDate(Integer.parseInt(twoDaysAgo.substring(0, 4)), Integer.parseInt(twoDaysAgo.substring(5, 7)) - 1, Integer.parseInt(twoDaysAgo.substring(8, 10)));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        rowMenu(activity, "Post letter", R.id.action_edit_task_today);
        // The edit entry starts an activity instead of changing the task, so its Intent is taken
        // from the shadow for the checks below.
        Intent edit = shadowOf(activity).getNextStartedActivity();

        assertEquals(today, taskService.getTask(context, done).getLastDateSaving());
        assertEquals(dates.dateAdd(today, -1), taskService.getTask(context, late).getLastDateSaving());
        assertEquals(twoDaysAgo, taskService.getTask(context, chosen).getLastDateSaving());
        assertEquals("Never", taskService.getTask(context, skipped).getLastDateSaving());
        // The skip leaves the last date at "Never" and moves the next date on by the 3-day repeat.
        assertEquals(dates.dateAdd(today, 3), taskService.getTask(context, skipped).getNextDateSaving());
        assertEquals("com.zaltevik.runmylife.NewTaskActivity", edit.getComponent().getClassName());
        assertEquals(once, edit.getIntExtra("task_id", -1));

        // a one-off task once done is finished: its row then offers delete
        rowMenu(activity, "Post letter", R.id.action_complete_today);
        rowMenu(activity, "Post letter", R.id.action_delete_task);
        assertNull(taskService.getTask(context, once));
    }
}
