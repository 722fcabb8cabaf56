/*
 * Checks the main screen after Launcher.launch, which starts the manifest's launcher activity and
 * settles started services and loaders. Tests put tasks in through TaskDaoImpl with dates counted
 * from today by UtilDateService. They then read the day page's rows through Launcher.pageRows.
 * They also move the ViewPager with the drawer and the arrow buttons, and use the options menu to
 * open activities and the category filter. The asserted page indexes depend on which screens the
 * preferences enable, so each test sets its preferences before launching.
 */
package com.zaltevik.runmylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.dao.TaskHistoryDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/**
 * The main screen, started from the manifest's launcher entry as a user starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final UtilDateService dates = new UtilDateService();

    private int insertTask(String name, int categoryId, String nextDate, String lastDate) {
        // Every task is weekly, with nextDate used for both of the first two date fields; lastDate
        // is either a date or the literal "Never".
        Task task = new Task(null, name, nextDate, nextDate, lastDate, 1, "W", "Every 1 week", "S",
                categoryId, 0, 0, 0, null, null, "M", "M", null, null);
        return (int) ContentUris.parseId(new TaskDaoImpl().insertNewTask(context, task));
    }

    private int count(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Uses contains because each row from pageRows joins all the visible texts of that row;
     * returns -1 when no row matches.
     */
    private static int indexOf(List<String> rows, String name) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(name)) {
                return i;
            }
        }
        return -1;
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.pager);
    }

    private static Menu drawerMenu(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
    }

    private static void choose(Activity activity, int navId) throws Exception {
        // performIdentifierAction runs the drawer item's handler as a tap would; settling then
        // lets the page change and the loaders finish.
        drawerMenu(activity).performIdentifierAction(navId, 0);
        Launcher.settle();
    }

    private static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Only the main looper is idled here, while choose also runs started services and waits
        // for background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartSeedsTheListsAndTheTodayPageShowsItsSections() throws Exception {
        String today = dates.getCurrentDate();
        int categoryId = (int) ContentUris.parseId(new CategoryDaoImpl().insertNewCategory(context,
                new Category("Home", "#ff000000", "HOM", 1)));
        // One task for each section: due today, three days overdue, and done today with its next
        // date a week on.
        insertTask("Pay rent", categoryId, today, "Never");
        insertTask("Water plants", categoryId, dates.dateAdd(today, -3), "Never");
        insertTask("Feed cat", categoryId, dates.dateAdd(today, 7), today);

        Activity activity = Launcher.launch();

        // Only one category was inserted above, so more than one shows that the launch seeded
        // categories and the master list itself.
        assertTrue(count(RunMyLifeContentProvider.categoryUri) > 1);
        assertTrue(count(RunMyLifeContentProvider.tasksMasterListUri) > 0);
        List<String> rows = Launcher.pageRows(activity);
        int due = indexOf(rows, "Pay rent");
        int overdue = indexOf(rows, "Water plants");
        int completed = indexOf(rows, "Feed cat");
        // each section opens with a header row: due, then overdue, then completed today
        assertTrue(rows.toString(), due > 0 && overdue > due + 1 && completed > overdue + 1);
        assertTrue(rows.toString(), rows.get(due - 1).startsWith("# ") && rows.get(overdue - 1).startsWith("# ")
                && rows.get(completed - 1).startsWith("# "));
    }

    @Test
    public void drawerMovesBetweenTheScreensTheSettingsAllow() throws Exception {
        UtilPreferenceService.setBooleanPreferences(context, UtilPreferenceService.PREMIUM_FEATURES, true);
        // With the this-month screen turned off, its drawer item is hidden and the later pages
        // shift down by one index.
        UtilPreferenceService.setBooleanDefaultPreferences(context, "prefs_screen_this_month", false);
        Activity activity = Launcher.launch();
        Menu menu = drawerMenu(activity);
        assertFalse(menu.findItem(R.id.nav_this_month).isVisible());

        // pages: Today, Tomorrow, This week, Next month, All tasks
        int[][] moves = {{R.id.nav_tomorrow, 1}, {R.id.nav_next_month, 3}, {R.id.nav_this_week, 2},
                {R.id.nav_all, 4}, {R.id.nav_today, 0}};
        for (int[] move : moves) {
            choose(activity, move[0]);
            assertTrue(menu.findItem(move[0]).isVisible() && menu.findItem(move[0]).isChecked());
            assertEquals(move[1], pager(activity).getCurrentItem());
        }
    }

    @Test
    public void arrowsPageThroughTheDaysAndBackLeavesAllTasksForToday() throws Exception {
        String today = dates.getCurrentDate();
        int taskId = insertTask("Water plants", 1, today, "Never");
        // The history entry two days back gives the pager pages for the two earlier days, Today at
        // index 2, and All tasks at index 3.
        new TaskHistoryDaoImpl().insertNewTaskHistory(context,
                new TaskHistory(taskId, taskId, dates.dateAdd(today, -2), 0, "", "C", context));
        Activity activity = Launcher.launch();
        // pages: two days back, Today, All tasks
        assertEquals(2, pager(activity).getCurrentItem());

        // Worked example: two previous-clicks go from 2 to 0, and three next-clicks go from 0 to
        // 3.
        click(activity, R.id.btn_prev);
        click(activity, R.id.btn_prev);
        assertEquals(0, pager(activity).getCurrentItem());
        // The previous arrow is hidden on the first page and the next arrow on the last.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_prev).getVisibility());
        click(activity, R.id.btn_next);
        click(activity, R.id.btn_next);
        click(activity, R.id.btn_next);
        assertEquals(3, pager(activity).getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_next).getVisibility());
        assertTrue(drawerMenu(activity).findItem(R.id.nav_all).isChecked());

        // Back from All tasks returns to Today and checks its drawer item instead of finishing the
        // activity.
        activity.onBackPressed();
        Launcher.settle();
        assertFalse(activity.isFinishing());
        assertEquals(2, pager(activity).getCurrentItem());
        assertTrue(drawerMenu(activity).findItem(R.id.nav_today).isChecked());
    }

    @Test
    public void optionsMenuOpensSettingsCategoriesAndTheCategoryFilter() throws Exception {
        Activity activity = Launcher.launch();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals("com.zaltevik.runmylife.SettingsActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_edit_categories);
        assertEquals("com.zaltevik.runmylife.CategoriesActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the filter is off at first: the dialog offers to turn it on, then the filter drawer opens
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The asserts show that the negative button is the one that turns "prefs_category_filter"
        // on.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UtilPreferenceService.getBooleanDefaultPreferences(context, "prefs_category_filter", false));
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // A second of looper time plus computeScroll lets the drawer's opening animation reach the
        // END edge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll();
        assertTrue(drawerLayout.isDrawerVisible(Gravity.END));
    }
}
