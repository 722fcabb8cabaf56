/*
 * Checks, through the launched main screen, that ticks in the right drawer's category filter
 * decide which tasks the Today page shows. It also checks that a rebuilt filter view lists the
 * categories again. Each test stores categories that each have one task due today, then launches
 * the activity. The box helper finds a category's checkbox, click taps it, and shown reads the
 * page rows. Every click, and the end of every test, goes through
 * CategoriesActivityTest.awaitBackgroundWork before anything is read.
 */
package com.zaltevik.runmylife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zaltevik.runmylife.CategoriesActivityTest;
import com.zaltevik.runmylife.Launcher;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.util.UtilDateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The category filter in MainActivity's right drawer. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFilterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void finishBackgroundWork() {
        CategoriesActivityTest.awaitBackgroundWork();
    }

    private void addCategoryWithTask(String name) {
        // The name also serves as the category's short code. Its weekly task is due today, which
        // puts it on the Today page at launch.
        int id = (int) ContentUris.parseId(new CategoryDaoImpl().insertNewCategory(context,
                new Category(name, "#ff80CBC4", name, 0)));
        String today = new UtilDateService().getCurrentDate();
        new TaskDaoImpl().insertNewTask(context, new Task(null, name + " task", today, today, "Never", 1,
                "W", "Every 1 week", "S", id, 0, 0, 0, null, null, "M", "M", null, null));
    }

    /** The filter box of the named category. */
    private static CheckBox box(ListView list, String name) {
        // A ListView only creates child views during layout, so the list is measured and laid out
        // first. The 4000-pixel height leaves room for every row these tests add.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches each child row's category_name text and returns the checkbox from the same
            // row. A name that is not found fails the test.
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.category_name)).getText().toString())) {
                return list.getChildAt(i).findViewById(R.id.checkbox_filter);
            }
        }
        throw new AssertionError(name + " is not in the filter");
    }

    private static void click(View view) {
        view.performClick();
        CategoriesActivityTest.awaitBackgroundWork();
    }

    /** Whether the Today page shows the Home and the Garden task. */
    private static String shown(Activity main) {
        String rows = Launcher.pageRows(main).toString();
        // For example, gives "true false" when Home's task is on the page and Garden's task is
        // not.
        return rows.contains("Home task") + " " + rows.contains("Garden task");
    }

    @Test
    public void tickedCategoriesAloneShowTheirTasks() throws Exception {
        addCategoryWithTask("Home");
        addCategoryWithTask("Garden");
        Activity main = Launcher.launch();
        assertEquals("true true", shown(main));
        // the filter is off: its dialog turns it on, then the filter button opens the right drawer
        shadowOf(main).clickMenuItem(R.id.action_filter);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.settle();
        shadowOf(main).clickMenuItem(R.id.action_filter);
        ListView list = main.findViewById(R.id.right_drawer).findViewById(android.R.id.list);

        // The boxes start ticked, so the first click unticks Garden and hides its task, and the
        // second click ticks it back.
        click(box(list, "Garden"));
        assertEquals("true false", shown(main));
        click(box(list, "Garden"));
        assertEquals("true true", shown(main));
        click(box(list, "Home"));
        assertEquals("false true", shown(main));

        // Clear unticks every box and reset ticks them all again, which brings both tasks back.
        click(main.findViewById(R.id.action_clear));
        assertFalse(box(list, "Home").isChecked() || box(list, "Garden").isChecked());
        click(main.findViewById(R.id.action_reset));
        assertTrue(box(list, "Home").isChecked() && box(list, "Garden").isChecked());
        assertEquals("true true", shown(main));
    }

    @Test
    public void aNewViewOfTheFilterListsTheCategories() throws Exception {
        addCategoryWithTask("Home");
        FragmentManager fragments = ((FragmentActivity) Launcher.launch()).getSupportFragmentManager();
        Fragment filter = fragments.findFragmentById(R.id.right_drawer);
        // the view goes and a new one comes while the fragment stays, as on return from a back stack
        fragments.beginTransaction().detach(filter).commitNow();
        fragments.beginTransaction().attach(filter).commitNow();
        Launcher.settle();
        // box throws when Home is missing, so this passes only if the rebuilt list is filled from
        // the stored categories.
        assertNotNull(box(filter.getView().findViewById(android.R.id.list), "Home"));
    }
}
