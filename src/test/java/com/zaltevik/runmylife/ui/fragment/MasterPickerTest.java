/*
 * Robolectric tests of the master task list: with premium features switched on, each test launches
 * the app, opens the list from the Today page's FAB menu and ticks the first template of one or
 * two groups. The helpers share the activity and the MasterTaskFragment held in fields, and after
 * each click they idle the main looper so posted work and fragment transactions finish before the
 * next lookup. Tasks made from ticked templates are checked by querying the content provider by
 * start date, and the last test checks the warning shown when leaving with ticks.
 */
package com.zaltevik.runmylife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.CategoriesActivityTest;
import com.zaltevik.runmylife.Launcher;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MasterPickerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private FragmentActivity main;
    private MasterTaskFragment fragment;

    @Before
    public void openPicker() throws Exception {
        // Set before Launcher.launch() so the preference is already stored when the app starts.
        UtilPreferenceService.setBooleanPreferences(context, UtilPreferenceService.PREMIUM_FEATURES, true);
        main = (FragmentActivity) Launcher.launch();
        open();
    }

    private void open() {
        // The Today page's FAB opens its menu; its second button opens the master list.
        ViewPager pager = main.findViewById(R.id.pager);
        // instantiateItem hands back the fragment at the current pager position, whose view holds
        // the FAB buttons clicked below.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        page.findViewById(R.id.fab).performClick();
        page.findViewById(R.id.fab2).performClick();
        // Without this idle the fragment transaction may not have run yet, and the tag lookup
        // below could return null.
        idle();
        // Each call overwrites the field, so after a second open() the helpers act on the newly
        // shown list.
        fragment = (MasterTaskFragment) main.getSupportFragmentManager().findFragmentByTag("master_task_Fragment");
    }

    @After
    public void finishBackgroundWork() {
        // Runs after every test, so background work one test started is waited for before the next
        // test begins.
        CategoriesActivityTest.awaitBackgroundWork();
    }

    private static void idle() {
        // Runs every task already due on the paused main looper; clicks only post work, so results
        // show up only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the first shown template of the given group and returns its name. */
    private String tickFirstOf(int group) {
        ExpandableListView list = fragment.getView().findViewById(R.id.listView);
        list.expandGroup(group);
        // Selecting the child brings its row into the laid-out range, so getChildAt below can
        // reach it.
        list.setSelectedChild(group, 0, true);
        idle();
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        // getChildAt counts only visible rows, so the flat position is shifted by the first
        // visible one: flat position 5 with row 2 first visible gives child view 3.
        CheckBox box = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.selected);
        box.performClick();
        idle();
        // The checkbox label is taken as the template name, which the tests then look for among
        // the task names.
        return box.getText().toString();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private List<String> namesOfTasks(String startDate) {
        List<String> names = new ArrayList<>();
        // The result is empty when no task starts on that date; try-with-resources closes the
        // cursor even if a column is missing.
        try (Cursor c = context.getContentResolver().query(RunMyLifeContentProvider.tasksUri, null,
                "task_start_date = ?", new String[]{startDate}, null)) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow("task_name")));
        }
        return names;
    }

    /** The start date button opens the picker; yesterday is chosen. */
    private String pickYesterday() {
        fragment.getView().findViewById(R.id.start_date).performClick();
        idle();
        UtilDateService dates = new UtilDateService();
        // The slicing below expects the year in characters 0 to 3, the month in 5 to 6 and the day
        // in 8 to 9; the month is lowered by one because DatePicker counts January as 0.
        String yesterday = dates.dateAdd(dates.getCurrentDate(), -1);
        // The latest dialog is the picker just opened by the start date click.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(Integer.parseInt(yesterday.substring(0, 4)),
                Integer.parseInt(yesterday.substring(5, 7)) - 1, Integer.parseInt(yesterday.substring(8, 10)));
        click(picker, DialogInterface.BUTTON_POSITIVE);
        return yesterday;
    }

    /** FAB menu, then "add selected". */
    private void addSelected() {
        fragment.getView().findViewById(R.id.fab).performClick();
        fragment.getView().findViewById(R.id.fab2).performClick();
        idle();
    }

    @Test
    public void aDatePickedBeforeIsNotSentByTheNextOpening() throws Exception {
        String first = tickFirstOf(0);
        String yesterday = pickYesterday();
        // No date is picked after the reopening below, so the second batch must fall back to today
        // rather than reuse yesterday.
        addSelected();
        open();
        String second = tickFirstOf(1);
        addSelected();
        Launcher.settle();
        assertTrue(namesOfTasks(yesterday).contains(first));
        assertTrue(namesOfTasks(new UtilDateService().getCurrentDate()).contains(second));
    }

    @Test
    public void pickedTemplatesOfTwoGroupsBecomeTasksFromTheChosenStartDate() throws Exception {
        String first = tickFirstOf(0);
        String second = tickFirstOf(1);

        String yesterday = pickYesterday();

        // Two tasks are confirmed first, with the past-date warning.
        addSelected();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString()
                .contains(context.getString(R.string.master_list_previous_day)));
        click(confirm, DialogInterface.BUTTON_POSITIVE);

        // The list closes as soon as the confirmation is accepted, before the pending work is
        // settled.
        assertFalse(fragment.isAdded());
        Launcher.settle();
        List<String> added = namesOfTasks(yesterday);
        assertTrue(added.contains(first));
        assertTrue(added.contains(second));
        // the Today list shows them
        String rows = Launcher.pageRows(main).toString();
        assertTrue(rows, rows.contains(first) && rows.contains(second));
        assertFalse(fragment.isAdded());
    }

    @Test
    public void leavingWithTicksAsksAndYesLeavesWithoutAdding() {
        tickFirstOf(0);
        // The list lives in a dialog, so its back press is what asks before leaving when anything
        // is ticked.
        fragment.getDialog().onBackPressed();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The single form of the warning matches the one ticked template.
        assertEquals(context.getString(R.string.warning_leave_master_list_single), shadowOf(ask).getMessage().toString());
        click(ask, DialogInterface.BUTTON_POSITIVE);
        assertFalse(fragment.isAdded());
        // Null means no service start was recorded on the application after leaving.
        assertNull(shadowOf(context).getNextStartedService());
    }
}
