/*
 * Checks that the sort dialog reorders the Today page and, when reopened, shows the saved order.
 * Each task gets its own category, so category order and time of day can differ from task to task.
 * openSortDialog clicks the sort menu item, settles, and returns the view of the child fragment
 * tagged "SortingFragment".
 */
package com.zaltevik.runmylife.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.Launcher;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.util.UtilDateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListsSortTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void task(String name, String category, int order, String timeOfDay) {
        // The short code is the first three letters of the category name, so a shorter name would
        // make substring throw.
        int categoryId = (int) ContentUris.parseId(new CategoryDaoImpl().insertNewCategory(context, new Category(category, "#ff000000", category.substring(0, 3), order)));
        String today = new UtilDateService().getCurrentDate();
        // Due today so that it appears on the Today page, with the time-of-day code in both of the
        // fields that take it.
        new TaskServiceImpl().insertTask(context, new Task(null, name, today, today, "Never", 1, "D", "", "S", categoryId, 0, 0, 0, null, null, timeOfDay, timeOfDay, null, null));
    }

    private static View openSortDialog(Activity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_sort_tasks);
        Launcher.settle();
        return ((SortTasksFragment) ListsTodayTest.page(activity).getChildFragmentManager().findFragmentByTag("SortingFragment")).getView();
    }

    private static boolean checked(View view, int id) {
        return ((RadioButton) view.findViewById(id)).isChecked();
    }

    /** Time of day first, from category > time > task: the list follows and the dialog shows it again. */
    @Test
    public void sortDialogReordersTheListAndKeepsTheOrder() throws Exception {
        task("Evening chores", "Home", 1, "E");
        task("Morning run", "Sport", 2, "M");
        Activity activity = Launcher.launch();
        // Under the default order, Home with order 1 puts Evening chores first, even though its
        // time code is "E".
        assertTrue(ListsTodayTest.row(activity, "Evening chores") < ListsTodayTest.row(activity, "Morning run"));
        View view = openSortDialog(activity);
        assertTrue(checked(view, R.id.l1_category) && checked(view, R.id.l2_time_of_day) && checked(view, R.id.l3_task_name));

        // Choosing time of day for level one moves category down to level two, as the reopened
        // dialog then shows.
        view.findViewById(R.id.l1_time_of_day).performClick();
        view.findViewById(R.id.sort_save).performClick();
        Launcher.settle();

        // Now "M" sorts before "E", so the time-of-day order is not alphabetical.
        assertTrue(ListsTodayTest.row(activity, "Morning run") < ListsTodayTest.row(activity, "Evening chores"));
        view = openSortDialog(activity);
        assertTrue(checked(view, R.id.l1_time_of_day) && checked(view, R.id.l2_category) && checked(view, R.id.l3_task_name));
    }
}
