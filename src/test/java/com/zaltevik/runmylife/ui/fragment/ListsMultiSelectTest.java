package com.zaltevik.runmylife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.android.material.datepicker.d_2;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ListsMultiSelectTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final d_2 taskService = new d_2();
    private final String today = new UtilDateService().getCurrentDate();
    private ListsHostActivity host;

    @Before
    public void multiSelectNeedsPremium() {
        // Until MainActivity is merged: the paid flag its purchase flow stores, set directly.
        UtilPreferenceService.setBooleanPreferences(context, UtilPreferenceService.PREMIUM_FEATURES, true);
        UtilPreferenceService.setMultiSelectFeatures(context, true);
        host = Robolectric.buildActivity(ListsHostActivity.class).setup().get();
    }

    private int task(String name) {
        return ListsTodayTest.task(taskService, context, name, today, 1);
    }

    private <F extends androidx.fragment.app.ListFragment> F open(F page) {
        host.show(page);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void todaySelectAllThenCompleteTodayCompletesEveryTask() {
        int first = task("First");
        int second = task("Second");
        TodayTaskListFragment page = open(TodayTaskListFragment.newInstance(0, 1, "TODAY"));

        page.getListView().setItemChecked(1, true);
        page.multiChoiceListener.onActionItemClicked(page.actionMode, new RoboMenuItem(R.id.action_select_all));
        assertEquals(2, page.selectedTasks.size());
        page.multiChoiceListener.onActionItemClicked(page.actionMode, new RoboMenuItem(R.id.action_complete_today));

        assertEquals(today, taskService.m(context, first).getLastDateSaving());
        assertEquals(today, taskService.m(context, second).getLastDateSaving());
    }

    @Test
    public void todayShareSendsTheSelectedTasksAsText() {
        new CategoryDaoImpl().insertInitialCategories(context);
        task("Water plants");
        TodayTaskListFragment page = open(TodayTaskListFragment.newInstance(0, 1, "TODAY"));

        page.getListView().setItemChecked(1, true);
        page.multiChoiceListener.onActionItemClicked(page.actionMode, new RoboMenuItem(R.id.action_share));

        assertTrue(host.shared.contains("Water plants"));
    }

    @Test
    public void todayDeleteAsksFirstThenDeletes() {
        int id = task("Old");
        TodayTaskListFragment page = open(TodayTaskListFragment.newInstance(0, 1, "TODAY"));

        page.getListView().setItemChecked(1, true);
        page.multiChoiceListener.onActionItemClicked(page.actionMode, new RoboMenuItem(R.id.action_delete_task));
        assertEquals(id, (int) taskService.m(context, id).getId());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(taskService.m(context, id));
    }

    @Test
    public void allTasksFinishAsksFirstThenArchives() {
        int id = task("Project");
        AllTasksListFragment page = open(AllTasksListFragment.newInstance());

        page.getListView().setItemChecked(0, true);
        page.multiChoiceListener.onActionItemClicked(page.actionMode, new RoboMenuItem(R.id.action_finished_task));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(taskService.m(context, id).isFinished());
    }

    @Test
    public void allTasksCompleteOnAChosenDateCompletesTheWholeSelection() {
        int first = task("First");
        int second = task("Second");
        AllTasksListFragment page = open(AllTasksListFragment.newInstance());

        page.getListView().setItemChecked(0, true);
        page.getListView().setItemChecked(1, true);
        page.multiChoiceListener.onActionItemClicked(page.actionMode, new RoboMenuItem(R.id.action_complete_choose_date));
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((AllTasksListFragment.DatePickerFragment) host.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(today, taskService.m(context, first).getLastDateSaving());
        assertEquals(today, taskService.m(context, second).getLastDateSaving());
    }
}
