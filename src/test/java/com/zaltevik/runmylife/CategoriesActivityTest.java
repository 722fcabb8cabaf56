/*
 * Robolectric tests of the categories screen that drive the real activity, fragment, content
 * provider and dialogs. Each test seeds rows through the DAOs or the ContentResolver, starts
 * CategoriesActivity, and waits with settle for the list to load. It then clicks views, menu items
 * and dialog buttons, and checks both the shown rows and the stored rows, read in category_order.
 * Loaders and update tasks run off the main thread, so the waits poll instead of idling once. The
 * After hook drains the AsyncTask pool so that no work spills into the next test.
 */
package com.zaltevik.runmylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;
import com.zaltevik.runmylife.ui.fragment.CategoryListFragment;
import com.zaltevik.runmylife.ui.fragment.NewCategoryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {
    /**
     * All seeding and checking goes through this context's ContentResolver.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both fields are set by start and are null before a test calls it.
     */
    private CategoriesActivity activity;
    private CategoryListFragment list;

    /** Idles the main looper until done holds; loaders and update tasks work on other threads. */
    public static void settle(BooleanSupplier done) {
        // Up to 300 rounds of 10 ms, about three seconds, after which it gives up quietly and the
        // caller's assert reports the failure. Idling runs results posted to the main looper,
        // which is usually what makes done true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle after done turns true, so callbacks posted by the same completion also run
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the loads and update tasks still running finish (no task for three looks in a row): one
     * that ends after the test would register the provider, bound to this test's database, for
     * the next test.
     */
    public static void awaitBackgroundWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        // The counter lives in an array because the lambda can only capture effectively final
        // locals. It resets to 0 whenever a task is active. For example, the looks active, idle,
        // idle, active, idle, idle, idle finish on the seventh look.
        settle(() -> (quiet[0] = pool.getActiveCount() == 0 ? quiet[0] + 1 : 0) > 2);
    }

    @After
    public void finishBackgroundWork() {
        awaitBackgroundWork();
    }

    /**
     * Returns the new row id parsed from the inserted Uri. The colour is fixed, and order decides
     * where storedNames lists the category.
     */
    private int addCategory(String name, String code, int order) {
        return (int) ContentUris.parseId(new CategoryDaoImpl().insertNewCategory(context,
                new Category(name, "#ff80CBC4", code, order)));
    }

    /**
     * Only name, category and the archived flag vary; every other argument is the same for each
     * task.
     */
    private void addTask(String name, int categoryId, int archived) {
        new TaskDaoImpl().insertNewTask(context, new Task(null, name, "2026-01-01", "2026-01-08", "Never", 1, "W",
                "Every 1 week", "S", categoryId, archived, 0, 0, null, null, "M", "M", null, null));
    }

    private void start() {
        start(new Intent(context, CategoriesActivity.class));
    }

    private void start(Intent intent) {
        // setup takes the activity through create, start, resume and visible, so the fragment's
        // views exist when it returns.
        activity = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        // The list fragment sits in android.R.id.content, not in a layout container.
        list = (CategoryListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Every test seeds at least one category, so an empty list means the first load has not
        // arrived yet.
        settle(() -> !list.categories.isEmpty());
    }

    private RecyclerView recycler() {
        RecyclerView recycler = activity.findViewById(R.id.recycler_categories);
        // Measuring and laying out by hand makes the recycler bind its visible rows, so children
        // can be read or clicked.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 1600);
        return recycler;
    }

    /** The names the list shows, top to bottom. */
    private List<String> shownNames() {
        RecyclerView recycler = recycler();
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so this covers the rows that fit in 1600 pixels, not
        // the whole adapter.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((android.widget.TextView) recycler.getChildAt(i).findViewById(R.id.category_name)).getText().toString());
        }
        return names;
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(RunMyLifeContentProvider.categoryUri, null, null, null,
                "category_order")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("category_name")));
            }
        }
        return names;
    }

    private Cursor category(String name) {
        Cursor cursor = context.getContentResolver().query(RunMyLifeContentProvider.categoryUri, null,
                "category_name = ?", new String[]{name}, null);
        // Returns the cursor on its first match for the caller to close, or null when no row
        // matches.
        return cursor.moveToFirst() ? cursor : null;
    }

    private int taskCount(int categoryId) {
        try (Cursor cursor = context.getContentResolver().query(RunMyLifeContentProvider.tasksUri, null,
                "category_id = ?", new String[]{String.valueOf(categoryId)}, null)) {
            // The number of task rows the provider returns for this category id.
            return cursor.getCount();
        }
    }

    private void openRow(int row) {
        // A row click opens the edit form, and idling runs the fragment transaction that adds it.
        recycler().getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NewCategoryFragment form() {
        // Idles first so any pending add or remove of the form has happened; returns null once the
        // form has closed, which the tests assert after saving or deleting.
        shadowOf(Looper.getMainLooper()).idle();
        return (NewCategoryFragment) activity.getSupportFragmentManager().findFragmentByTag(CategoriesActivity.NEW_CATEGORY_TAG);
    }

    private void fillForm(String code, String name) {
        ((EditText) form().getView().findViewById(R.id.category_code_value)).setText(code);
        ((EditText) form().getView().findViewById(R.id.category_name_value)).setText(name);
    }

    private void save() {
        form().getView().findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theListKeepsItsOrderAndANewCategoryGetsTheColourPicked() throws Exception {
        // Orders 0 and 20 must put Bills first and Work last, even with the default categories
        // that the first launch adds.
        addCategory("Work", "WOR", 20);
        addCategory("Bills", "BIL", 0);
        // the first start adds the other default categories; the menu opens the categories screen
        Activity main = Launcher.launch();
        shadowOf(main).clickMenuItem(R.id.action_edit_categories);
        start(shadowOf(main).getNextStartedActivity());
        List<String> shown = shownNames();
        // The screen must show exactly the stored rows, in category_order.
        assertEquals(storedNames(), shown);
        assertEquals("Bills", shown.get(0));
        assertEquals("Work", shown.get(shown.size() - 1));

        activity.findViewById(R.id.fab).performClick();
        fillForm("GAR", "Garden");
        form().getView().findViewById(R.id.circle_colour_value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment colours = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("colour_fragment");
        GridView grid = colours.getView().findViewById(android.R.id.list);
        // Picks the first colour in the grid; the hex checked below is the value stored for it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        save();

        // The new category is expected at the end, so the list grows by exactly one.
        settle(() -> list.categories.size() == shown.size() + 1);
        assertNull(form());
        shown.add("Garden");
        assertEquals(shown, shownNames());
        try (Cursor garden = category("Garden")) {
            assertEquals("GAR", garden.getString(garden.getColumnIndexOrThrow("category_code")));
            assertEquals("#ffed3b3b", garden.getString(garden.getColumnIndexOrThrow("category_colour_hex_code")));
        }
    }

    @Test
    public void aCategoryWithoutCodeOrNameIsRefused() {
        addCategory("Work", "WOR", 0);
        start();
        activity.findViewById(R.id.fab).performClick();
        fillForm("", "Garden");
        save();
        // Each refused save shows its own toast and keeps the form open, and nothing is stored, so
        // only Work remains.
        assertEquals(context.getString(R.string.dialog_category_code), ShadowToast.getTextOfLatestToast());
        fillForm("GAR", "");
        save();
        assertEquals(context.getString(R.string.dialog_category_name), ShadowToast.getTextOfLatestToast());
        assertNotNull(form());
        assertEquals(Arrays.asList("Work"), storedNames());
    }

    @Test
    public void anEditedCategoryIsSavedAndDeletedWithItsTasks() {
        int work = addCategory("Work", "WOR", 0);
        // One active and one archived task, so the delete below must remove both.
        addTask("Report", work, 0);
        addTask("Old report", work, 1);
        start();

        openRow(0);
        fillForm("JOB", "Job");
        save();
        // The list reloads after the update, and waiting on the first row's name avoids reading
        // the old list.
        settle(() -> "Job".equals(((Category) list.categories.get(0)).getName()));
        assertEquals(Arrays.asList("Job"), storedNames());

        openRow(0);
        shadowOf(activity).clickMenuItem(R.id.action_delete_tasks);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, taskCount(work));
        // The form's task count must show 0 right after the delete, without reopening the form.
        assertEquals("0", ((android.widget.TextView) form().getView().findViewById(R.id.category_task_value)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_delete_category);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(form());
        assertEquals(new ArrayList<String>(), storedNames());
    }

    @Test
    public void withPremiumTheMasterTasksGoAndAFinishedTaskGoesWithTheCategory() {
        // The premium preference is set before the activity starts, and this test relies on it for
        // deleting master tasks.
        com.zaltevik.runmylife.util.UtilPreferenceService.setBooleanPreferences(context,
                com.zaltevik.runmylife.util.UtilPreferenceService.PREMIUM_FEATURES, true);
        int work = addCategory("Work", "WOR", 0);
        addTask("Old report", work, 1);
        ContentValues masterTask = new ContentValues();
        masterTask.put("category_id", work);
        masterTask.put("task_name", "Plan");
        masterTask.put("task_repeat_number", 1);
        masterTask.put("task_repeat_frequency", "W");
        masterTask.put("category_name", "Work");
        // The master task goes straight through the master-list uri with only the columns set
        // here.
        context.getContentResolver().insert(RunMyLifeContentProvider.tasksMasterListUri, masterTask);
        start();

        openRow(0);
        shadowOf(activity).clickMenuItem(R.id.action_delete_master_tasks);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", ((android.widget.TextView) form().getView().findViewById(R.id.category_master_task_value)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_delete_category);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new ArrayList<String>(), storedNames());
        // The archived task must be gone once the category is deleted, although only master tasks
        // were deleted by name.
        assertEquals(0, taskCount(work));
    }

    @Test
    public void aDraggedRowKeepsItsNewPlace() {
        addCategory("A", "A", 0);
        addCategory("B", "B", 1);
        addCategory("C", "C", 2);
        start();
        RecyclerView recycler = recycler();
        RecyclerView.ViewHolder first = recycler.findViewHolderForAdapterPosition(0);
        float y = first.itemView.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // The down event reaches the recycler before onStartDrag, so the touch helper has a
        // pointer to follow.
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.onStartDrag(first);
        // Six moves of a quarter row each carry the row 1.5 rows down, past the middle of B.
        // Laying out again after each move lets the helper find the new target.
        for (int step = 1; step <= 6; step++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 10,
                    y + step * first.itemView.getHeight() / 4f, 0));
            recycler();
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10,
                y + 1.5f * first.itemView.getHeight(), 0));
        // Two seconds of idling let the drop settle, so clearView runs and writes each row's
        // position as its sort order, giving B, A, C.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(Arrays.asList("B", "A", "C"), storedNames());
    }

    @Test
    public void aSortIsKeptOrDiscarded() {
        addCategory("b", "B", 0);
        int a = addCategory("A", "A", 1);
        addCategory("c", "C", 2);
        ContentValues counts = new ContentValues();
        counts.put("count_tasks", 5);
        // Gives A five tasks so that it leads the task-count sort.
        context.getContentResolver().update(ContentUris.withAppendedId(RunMyLifeContentProvider.categoryUri, a), counts, null, null);
        start();

        // Z to A compares names without regard to case, which gives c, b, A; the list shows the
        // result before any answer.
        shadowOf(activity).clickMenuItem(R.id.action_sort_z_a);
        assertEquals(Arrays.asList("c", "b", "A"), shownNames());
        // Declining discards the sort, and the list returns to the stored order b, A, c.
        answer(DialogInterface.BUTTON_NEGATIVE);
        settle(() -> "b".equals(((Category) list.categories.get(0)).getName()));
        assertEquals(Arrays.asList("b", "A", "c"), shownNames());

        shadowOf(activity).clickMenuItem(R.id.action_sort_a_z);
        // Accepting writes the new order, so it is checked in storage rather than on screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        settle(() -> storedNames().equals(Arrays.asList("A", "b", "c")));
        assertEquals(Arrays.asList("A", "b", "c"), storedNames());

        shadowOf(activity).clickMenuItem(R.id.action_sort_task_count);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Only A has tasks, so it must come first; the wait also needs b second, but only A is
        // asserted.
        settle(() -> storedNames().get(0).equals("A") && storedNames().get(1).equals("b"));
        assertEquals("A", storedNames().get(0));
    }
}
