/*
 * Tests the master task list editor on seeded data. Before each test, the initial categories and
 * master list are written, premium and multi-select are turned on, and the activity is built.
 * Setup then waits until the list fragment's tasks have loaded. list.tasks mixes heading rows,
 * whose getHeading is non-null, with task rows. shownTasks counts only the task rows and
 * positionOf finds a task by name, and the asserts compare them with direct provider queries on
 * task_deleted, names and category ids. CategoriesActivityTest.awaitBackgroundWork runs after
 * every test.
 */
package com.zaltevik.runmylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;
import com.zaltevik.runmylife.service.MasterTaskSetupServiceImpl;
import com.zaltevik.runmylife.ui.fragment.CategoryFragment;
import com.zaltevik.runmylife.ui.fragment.MasterTaskFilterFragment;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import app.callbacks.MasterTaskListFragment;

@RunWith(RobolectricTestRunner.class)
public class MasterListEditorTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private EditMasterTaskListActivity activity;
    private MasterTaskListFragment list;

    @Before
    public void openEditor() {
        new CategoryDaoImpl().insertInitialCategories(context);
        // Seeds categories and then the master list, so every test starts from the same rows,
        // counted later as the seeded total.
        new MasterTaskSetupServiceImpl().initialiseMasterList(context);
        // Multi-select is offered to paid users with the setting on; only test code sets paid.
        UtilPreferenceService.setBooleanPreferences(context, UtilPreferenceService.PREMIUM_FEATURES, true);
        UtilPreferenceService.setMultiSelectFeatures(context, true);
        activity = Robolectric.buildActivity(EditMasterTaskListActivity.class).setup().get();
        list = (MasterTaskListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.master_task_list);
        // Until the first load arrives, list.tasks is empty and every helper below would find
        // nothing.
        waitUntil(() -> !list.tasks.isEmpty());
    }

    @After
    public void finishBackgroundWork() {
        CategoriesActivityTest.awaitBackgroundWork();
    }

    /** Loaders and background tasks finish on other threads; their results arrive on the main looper. */
    private static void waitUntil(BooleanSupplier done) {
        // Up to 200 rounds of 20 ms each, about four seconds, idling the main looper between
        // checks. The final idle and assert fail the test if the condition never held, and an
        // interrupted sleep becomes a RuntimeException.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private int count(String where, String... args) {
        // A null where clause counts every template, hidden ones included.
        try (Cursor c = context.getContentResolver().query(RunMyLifeContentProvider.tasksMasterListUri,
                null, where, args, null)) {
            return c.getCount();
        }
    }

    private int shownTasks() {
        int n = 0;
        // Only rows without a heading count, so headings never inflate the number compared with
        // the provider.
        for (Object o : list.tasks) if (((MasterTask) o).getHeading() == null) n++;
        return n;
    }

    private int positionOf(String name) {
        for (int i = 0; i < list.tasks.size(); i++) {
            if (name.equals(((MasterTask) list.tasks.get(i)).getName())) return i;
        }
        return -1;
    }

    /** Ticks the rows in the list's own multi-select mode, then clicks the mode's menu item. */
    private void multiSelect(int itemId, int... positions) {
        ListView listView = list.getListView();
        for (int p : positions) listView.setItemChecked(p, true);
        // ListView keeps its multi-choice ActionMode in the private field "mChoiceActionMode".
        // Checking a row starts that mode, so at least one position must be passed or mode is null
        // here.
        ActionMode mode = ReflectionHelpers.getField(listView, "mChoiceActionMode");
        // Calls the fragment's callback directly with the mode's menu item, as a tap on the action
        // bar item would.
        list.actionModeCallback.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTemplatesUnderTheirCategoryAndShowsHiddenOnesOnRequest() {
        // Every template not marked deleted is shown, and each task row's category must equal the
        // heading above it.
        assertEquals(count("task_deleted = 0"), shownTasks());
        String heading = null;
        for (Object o : list.tasks) {
            MasterTask task = (MasterTask) o;
            if (task.getHeading() != null) heading = task.getHeading();
            else assertEquals(heading, task.getCategoryName());
        }
        // Index 0 must be a heading, or the loop would have compared a task's category with a null
        // heading; indexes 1 and 2 are the first two templates.
        String first = ((MasterTask) list.tasks.get(1)).getName();
        String second = ((MasterTask) list.tasks.get(2)).getName();
        int shown = shownTasks();

        // Hiding sets task_deleted to 1 on both rows instead of removing them.
        multiSelect(R.id.action_hide_task, 1, 2);
        waitUntil(() -> shownTasks() == shown - 2);
        assertEquals(2, count("task_deleted = 1"));

        shadowOf(activity).clickMenuItem(R.id.action_show_hidden);
        waitUntil(() -> shownTasks() == shown);
        // Once hidden ones are shown, positions may have changed, so the two templates are found
        // again by name.
        multiSelect(R.id.action_show_task, positionOf(first), positionOf(second));
        waitUntil(() -> count("task_deleted = 1") == 0);
    }

    @Test
    public void filterDrawerLimitsTheListToTheTickedCategory() {
        MasterTaskFilterFragment drawer = (MasterTaskFilterFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.master_task_filter);
        ListView filter = drawer.listView;
        waitUntil(() -> filter.getChildCount() > 0);
        // "Clear" unticks every category, then one is ticked.
        drawer.getView().findViewById(R.id.action_clear).performClick();
        waitUntil(() -> !((CheckBox) filter.getChildAt(0).findViewById(R.id.checkbox_filter)).isChecked());
        filter.getChildAt(0).findViewById(R.id.checkbox_filter).performClick();
        String category = ((TextView) filter.getChildAt(0).findViewById(R.id.category_name)).getText().toString();
        waitUntil(() -> {
            for (Object o : list.tasks) {
                MasterTask task = (MasterTask) o;
                if (!category.equals(task.getHeading() != null ? task.getHeading() : task.getCategoryName())) return false;
            }
            return !list.tasks.isEmpty();
        });
    }

    @Test
    public void addsAndEditsATemplateThroughItsForm() {
        list.fab.performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        // A task_id of -1 opens the form for a new template.
        assertEquals(-1, add.getIntExtra("task_id", 0));
        NewMasterTaskActivity form = Robolectric.buildActivity(NewMasterTaskActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.task_name)).setText("Water the lawn");
        ((EditText) form.findViewById(R.id.no_of_days)).setText("2");
        // The form saves from its name and days fields, so exactly one row has this name and a
        // repeat number of 2.
        form.onSave(null);
        assertTrue(form.isFinishing());
        assertEquals(1, count("task_name = ? and task_repeat_number = 2", "Water the lawn"));

        waitUntil(() -> positionOf("Water the lawn") >= 0);
        int position = positionOf("Water the lawn");
        // Clicking a row opens the same form filled with that template; renaming it updates the
        // row, so no row keeps the old name.
        list.getListView().performItemClick(null, position, position);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        form = Robolectric.buildActivity(NewMasterTaskActivity.class, edit).setup().get();
        EditText name = form.findViewById(R.id.task_name);
        assertEquals("Water the lawn", name.getText().toString());
        name.setText("Mow the lawn");
        form.onSave(null);
        assertEquals(0, count("task_name = ?", "Water the lawn"));
        assertEquals(1, count("task_name = ?", "Mow the lawn"));
    }

    @Test
    public void savingWithNoCategoryLeftIsRefused() {
        // With no category left, saving is refused with the no_category toast and the form stays
        // open.
        new CategoryDaoImpl().deleteAllCategories(context);
        list.fab.performClick();
        NewMasterTaskActivity form = Robolectric.buildActivity(NewMasterTaskActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.task_name)).setText("Sweep");
        ((EditText) form.findViewById(R.id.no_of_days)).setText("2");
        form.onSave(null);
        assertEquals(form.getString(R.string.no_category), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void multiSelectMovesAndDeletesThenRestoringBringsBackTheDefaultList() {
        int seeded = count(null);
        MasterTask moved = (MasterTask) list.tasks.get(1);
        int from = moved.getCategoryId();
        multiSelect(R.id.action_change_category, 1);
        CategoryFragment picker = (CategoryFragment) list.getChildFragmentManager().findFragmentByTag("category_fragment");
        // More than one category must be listed so a different target exists; the loop keeps the
        // last index whose category is not the moved template's.
        waitUntil(() -> picker.listView != null && picker.listView.getCount() > 1);
        int target = -1;
        for (int i = 0; i < picker.categories.size(); i++) {
            if (((com.zaltevik.runmylife.data.Category) picker.categories.get(i)).getId() != from) target = i;
        }
        picker.listView.performItemClick(null, target, target);
        int targetId = ((com.zaltevik.runmylife.data.Category) picker.categories.get(target)).getId();
        assertEquals(1, count("_id = ? and category_id = ?", String.valueOf(moved.getId()), String.valueOf(targetId)));

        // Waits for the moved row to be listed again and for the list to report no delete in
        // progress before selecting it.
        waitUntil(() -> positionOf(moved.getName()) >= 0 && !list.deleting);
        multiSelect(R.id.action_delete_task, positionOf(moved.getName()));
        // Deleting removes the row outright, leaving one fewer than the seeded total.
        waitUntil(() -> count(null) == seeded - 1);

        // Restoring the default list after confirmation brings back the seeded count, with the
        // moved template back in its first category.
        shadowOf(activity).clickMenuItem(R.id.action_restore_default_master_list);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !list.restoringDefault);
        assertEquals(seeded, count(null));
        assertEquals(1, count("task_name = ? and category_id = ?", moved.getName(), String.valueOf(from)));
    }
}
