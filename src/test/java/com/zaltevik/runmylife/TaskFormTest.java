/*
 * Robolectric tests that drive the task form the way a user would. Each test opens the form from
 * the main screen started by Launcher.launch, either through the add button or through the Edit
 * item of a task row's menu. It then fills fields or picks menu items, saves, and reads the stored
 * rows back through TaskDaoImpl. Categories and tasks are written straight to the database before
 * the form opens, so the form and the Today page load them. After each click the main looper is
 * idled so that posted UI work and dialog callbacks run before the assertions. Tests whose save or
 * delete runs through AsyncTask swap its executor for a direct runner so the work finishes inline.
 */
package com.zaltevik.runmylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.dao.TaskHistoryDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.data.TaskHistory;
import androidx.viewpager.widget.ViewPager;

import com.zaltevik.runmylife.ui.fragment.CategoryFragment;
import com.zaltevik.runmylife.ui.fragment.TodayTaskListFragment;
import com.zaltevik.runmylife.util.UtilDateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The task form, opened from the main screen (MainActivity.addTaskPage and editTask).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFormTest {
    /**
     * The Robolectric application, shared by every DAO call and the category helper.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final TaskDaoImpl taskDao = new TaskDaoImpl();

    /**
     * Returns the new category's row id, parsed from the URI the insert returns. The code is the
     * first three letters upper-cased, so "Garden" gets "GAR", and a name shorter than three
     * characters throws from substring.
     */
    private int category(String name) {
        return (int) ContentUris.parseId(new CategoryDaoImpl().insertNewCategory(context,
                new Category(name, "#ff80CBC4", name.substring(0, 3).toUpperCase(), 1)));
    }

    /** Opens the form from the main screen: "+" for a new task, the row's menu "Edit" for a task. */
    private NewTaskActivity open(int taskId) throws Exception {
        Activity main = Launcher.launch();
        // The value -1 stands for a new task and goes through the add button; any other id goes
        // through the Edit item of that task's row menu.
        if (taskId == -1) {
            main.findViewById(R.id.fab3).performClick();
        } else {
            rowMenu(main, taskId, R.id.action_edit_task_today);
        }
        // Robolectric only records the started intent, so it is checked here and then replayed
        // into a real NewTaskActivity. getIntExtra falls back to 0, so a missing "task_id" extra
        // fails this check both for -1 and for any real id.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(taskId, intent.getIntExtra("task_id", 0));
        NewTaskActivity activity = Robolectric.buildActivity(NewTaskActivity.class, intent).setup().get();
        // Runs whatever the form posted while loading, so the fields hold the task's values before
        // a test reads or changes them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Chooses the item from the menu of the task's row on the main screen's Today page. */
    static void rowMenu(Activity main, int taskId, int itemId) {
        ViewPager pager = main.findViewById(R.id.pager);
        // instantiateItem at the current position returns the page fragment the adapter already
        // holds. The cast throws if the pager starts on any page other than TodayTaskListFragment.
        TodayTaskListFragment page = (TodayTaskListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        int position = 0;
        // Linear search of the page's tasks for the id. Comparing through Integer.equals avoids
        // boxed identity checks and treats a null id as no match. A task that is not on the page
        // runs the index past the end, and get throws.
        while (!Integer.valueOf(taskId).equals(((Task) page.tasks.get(position)).getId())) {
            position++;
        }
        // A final copy of position, because the anonymous class below may only capture effectively
        // final locals.
        int row = position;
        // A long press would attach an AdapterContextMenuInfo to the menu item, and this override
        // supplies one. Only the position identifies the row; the view is null and the id is 0.
        page.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, row, 0);
            }
        });
    }

    private ArrayList<Task> saved(String name) {
        // Matches the name exactly and orders by _id, so copies of one task come back in the order
        // they were inserted.
        return taskDao.getTasks(context, "task_name = ?", new String[]{name}, "_id", false);
    }

    private int insert(String name, int categoryId, int finished) {
        // a task finished today is on the Today page, where its menu offers "Edit"
        String last = finished == 1 ? new UtilDateService().getCurrentDate() : "Never";
        Task task = new Task(name, "2026-01-05", "2026-01-05", last, 0, "D", "", "C", categoryId, finished, null);
        // The id is known only after the insert. A second write is therefore needed to point the
        // task's parent and history ids at itself.
        int id = (int) ContentUris.parseId(taskDao.insertNewTask(context, task));
        task.setId(id);
        task.setParentTaskId(id);
        task.setHistoryTaskId(id);
        taskDao.updateTask(context, task, id);
        return id;
    }

    private void click(int id, NewTaskActivity activity) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addTaskWithCategoryDateWeeklyRepeatAndMorning() throws Exception {
        // "Garden" is inserted first so that "Pets" is not the first category and cannot be chosen
        // just by being first. The variable garden holds the id of Pets.
        category("Garden");
        int garden = category("Pets");
        NewTaskActivity activity = open(-1);
        ((EditText) activity.findViewById(R.id.task_name)).setText("Walk dog");

        click(R.id.category_name, activity);
        CategoryFragment picker = (CategoryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("category_fragment");
        // Waits up to 500 rounds of 10 ms, about five seconds, until the picker has an adapter and
        // a non-empty list. The sleep gives work off the main looper time to finish, and each idle
        // delivers what that work posted.
        for (int i = 0; i < 500 && (picker.adapter == null || picker.categories.isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int position = 0;
        // Finds the row of "Pets". If the category is missing, the index runs past the end and get
        // throws.
        while (!((Category) picker.categories.get(position)).getName().equals("Pets")) {
            position++;
        }
        ListView list = picker.listView;
        // each row's id is its own category's, not the last bound one's
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals((long) ((Category) picker.categories.get(i)).getId(), list.getItemIdAtPosition(i));
        }
        // The clicked view is always the first child, but the position and id are those of Pets,
        // so the choice rests on them rather than on the view.
        list.performItemClick(list.getChildAt(0), position, position);
        shadowOf(Looper.getMainLooper()).idle();

        Calendar date = Calendar.getInstance();
        // Three days ahead, so the saved date differs from today's default.
        date.add(Calendar.DATE, 3);
        click(R.id.date_value, activity);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.DATE is the day of the month, which is the third argument updateDate takes.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.no_of_days)).setText("2");
        ((Spinner) activity.findViewById(R.id.repeat_value)).setSelection(1);
        // Lets the spinner's selection listener run before the time of day is checked and the form
        // saved.
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.checkboxMorning, activity);
        click(R.id.taskform_save, activity);

        Task task = saved("Walk dog").get(0);
        assertEquals(garden, (int) task.getCategoryId());
        // The expected text is built with the activity's own date service, so the test does not
        // fix the storage format.
        assertEquals(activity.dateService.formatDateForSaving(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH), date.get(Calendar.DATE)), task.getNextDateSaving());
        assertEquals(2, (int) task.getRepeatNumber());
        assertEquals("W", task.getRepeatFrequency());
        // The chosen date's Calendar.DAY_OF_WEEK is stored as a string. DAY_OF_WEEK counts 1 for
        // Sunday through 7 for Saturday, so a date that falls on a Wednesday is stored as "4".
        assertEquals(String.valueOf(date.get(Calendar.DAY_OF_WEEK)), task.getDaysOfWeek());
        assertEquals("M", task.getTimesOfDay());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void severalTimesOfDaySaveOneCopyEachUnderOneHistory() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so the copies exist once the save
        // click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        category("Home");
        NewTaskActivity activity = open(-1);
        ((EditText) activity.findViewById(R.id.task_name)).setText("Feed cat");
        click(R.id.checkboxMorning, activity);
        click(R.id.checkboxEvening, activity);
        click(R.id.taskform_save, activity);

        ArrayList<Task> copies = saved("Feed cat");
        // Morning and evening give one row each. Because saved orders by _id, the morning copy
        // comes first.
        assertEquals(2, copies.size());
        assertEquals("M", copies.get(0).getTimeOfDay());
        assertEquals("E", copies.get(1).getTimeOfDay());
        // Both copies carry the same history id, which groups them under one history.
        assertEquals(copies.get(0).getHistoryTaskId(), copies.get(1).getHistoryTaskId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyDayWithTwoTimesKeepsBothTimes() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        category("Home");
        NewTaskActivity activity = open(-1);
        ((EditText) activity.findViewById(R.id.task_name)).setText("Stretch");
        ((Spinner) activity.findViewById(R.id.repeat_value)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Every weekday box is ticked with setChecked, which needs no looper idle, unlike the
        // click helper.
        for (int id : new int[]{R.id.checkboxMon, R.id.checkboxTue, R.id.checkboxWed, R.id.checkboxThu,
                R.id.checkboxFri, R.id.checkboxSat, R.id.checkboxSun}) {
            ((CheckBox) activity.findViewById(id)).setChecked(true);
        }
        click(R.id.checkboxMorning, activity);
        click(R.id.checkboxEvening, activity);
        click(R.id.taskform_save, activity);

        ArrayList<Task> copies = saved("Stretch");
        // Even with all seven days ticked, the two times of day still produce exactly two copies.
        assertEquals(2, copies.size());
        assertEquals("M", copies.get(0).getTimeOfDay());
        assertEquals("E", copies.get(1).getTimeOfDay());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        category("Home");
        NewTaskActivity activity = open(-1);
        click(R.id.taskform_save, activity);

        // The refusal is shown as a toast with the form's validation string, and the activity
        // stays open.
        assertEquals(activity.getString(R.string.dialog_valid_task_name), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // With a null selection the count covers the whole task table, so zero means nothing was
        // saved.
        assertEquals(0, taskDao.getTaskCount(context, null, null));
    }

    @Test
    public void editTaskChangesNameAndFinishesIt() throws Exception {
        int id = insert("Water plants", category("Garden"), 0);
        NewTaskActivity activity = open(id);
        ((EditText) activity.findViewById(R.id.task_name)).setText("Water roses");
        // Marking the task finished only through the menu is not enough; the save below is what
        // writes both the new name and the finished state.
        shadowOf(activity).clickMenuItem(R.id.action_finished);
        click(R.id.taskform_save, activity);

        Task task = taskDao.getTask(context, id);
        assertEquals("Water roses", task.getName());
        assertTrue(task.isFinished());
    }

    @Test
    public void restoreFinishedTask() throws Exception {
        // Inserted as finished, so that its row is on the Today page where Edit is offered.
        int id = insert("Old chore", category("Home"), 1);
        NewTaskActivity activity = open(id);
        // Restore clears the finished flag, and it takes effect once saved.
        shadowOf(activity).clickMenuItem(R.id.action_restore);
        click(R.id.taskform_save, activity);

        assertFalse(taskDao.getTask(context, id).isFinished());
    }

    @Test
    public void deleteRemovesEveryRowOfTheGroupAndItsHistory() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        int categoryId = category("Car");
        // Two rows with the same name. Both start as their own history group until the second is
        // relinked below.
        int first = insert("Wash car", categoryId, 0);
        int second = insert("Wash car", categoryId, 0);
        Task copy = taskDao.getTask(context, second);
        // Points the second row's history id at the first, so both rows belong to one group.
        copy.setHistoryTaskId(first);
        taskDao.updateTask(context, copy, second);
        // A history entry stored under the first row's id. Deleting from the second row's form
        // must still reach it through the group.
        new TaskHistoryDaoImpl().insertNewTaskHistory(context, new TaskHistory(first, first, "2026-01-05", "S", context));
        NewTaskActivity activity = open(second);
        shadowOf(activity).clickMenuItem(R.id.action_delete_task);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Neither row is left and the group's history is gone, although the form was opened on the
        // second row only.
        assertTrue(saved("Wash car").isEmpty());
        assertTrue(new TaskHistoryDaoImpl().getTaskHistoryByHistoryTaskId(context, first).isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensHistoryAndCategories() throws Exception {
        int id = insert("Read", category("Books"), 0);
        NewTaskActivity activity = open(id);
        shadowOf(activity).clickMenuItem(R.id.action_show_history);
        // The history screen receives the task's id under "task_id". The default -1 fails the
        // check if the extra is missing.
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskHistoryListActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(id, history.getIntExtra("task_id", -1));

        // The categories item starts CategoriesActivity; no extra is checked for it.
        shadowOf(activity).clickMenuItem(R.id.action_edit_categories);
        assertEquals(CategoriesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
