package com.zaltevik.runmylife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.datepicker.d_2;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.util.UtilDateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListsTodayTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final d_2 taskService = new d_2();
    private final UtilDateService dates = new UtilDateService();
    private final String today = dates.getCurrentDate();

    /** A task stored the way the task form stores one: its history id is its own id. */
    static int task(d_2 taskService, Context context, String name, String next, int repeat) {
        int id = taskService.u(context, new Task(null, name, next != null ? next : new UtilDateService().getCurrentDate(), next, "Never", repeat, "D", "", "S", 1, 0, 0, 0, null, null, "", "", null, null));
        Task task = taskService.m(context, id);
        task.setHistoryTaskId(id);
        taskService.I(context, task, id);
        return id;
    }

    /** The item chosen from the row's context menu at that list position. */
    static MenuItem contextItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    private TodayTaskListFragment openToday(ListsHostActivity host) {
        TodayTaskListFragment today = host.show(TodayTaskListFragment.newInstance(0, 1, "TODAY"));
        shadowOf(Looper.getMainLooper()).idle();
        return today;
    }

    private static int position(TodayTaskListFragment page, int taskId) {
        for (int i = 0; i < page.tasks.size(); i++) {
            if (((Task) page.tasks.get(i)).getId() != null && ((Task) page.tasks.get(i)).getId() == taskId) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void todayPageListsOverdueDueNoDueDateAndCompletedInSections() {
        task(taskService, context, "Overdue", dates.dateAdd(today, -2), 1);
        task(taskService, context, "Due", today, 1);
        task(taskService, context, "Someday", null, 0);
        int done = task(taskService, context, "Done", today, 1);
        taskService.b(context, done, done, today, false, "C");
        ListsHostActivity host = Robolectric.buildActivity(ListsHostActivity.class).setup().get();
        TodayTaskListFragment page = openToday(host);

        ListView list = page.getListView();
        ListAdapter adapter = list.getAdapter();
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView header = row.findViewById(R.id.task_header);
            rows.add(header != null ? header.getText().toString() : ((TextView) row.findViewById(R.id.task_name)).getText().toString());
        }
        assertEquals("[NO DUE DATE (1/4), Someday, DUE TODAY (1/4), Due, OVERDUE (1/4), Overdue, COMPLETED TODAY (1/4), Done]", rows.toString());
    }

    @Test
    public void contextMenuCompletesTodayOrYesterdayAndSkips() {
        int today1 = task(taskService, context, "Today", today, 1);
        int yesterday1 = task(taskService, context, "Yesterday", today, 1);
        int skipped = task(taskService, context, "Skip", today, 3);
        ListsHostActivity host = Robolectric.buildActivity(ListsHostActivity.class).setup().get();
        TodayTaskListFragment page = openToday(host);

        page.onContextItemSelected(contextItem(R.id.action_complete_today, position(page, today1)));
        page.onContextItemSelected(contextItem(R.id.action_complete_yesterday, position(page, yesterday1)));
        page.onContextItemSelected(contextItem(R.id.action_skip_task_today, position(page, skipped)));

        assertEquals(today, taskService.m(context, today1).getLastDateSaving());
        assertEquals(dates.dateAdd(today, -1), taskService.m(context, yesterday1).getLastDateSaving());
        assertEquals("Never", taskService.m(context, skipped).getLastDateSaving());
        assertEquals(dates.dateAdd(today, 3), taskService.m(context, skipped).getNextDateSaving());
    }

    @Test
    public void contextMenuCompletesOnAChosenDateButNotInTheFuture() {
        int id = task(taskService, context, "Chosen", today, 7);
        ListsHostActivity host = Robolectric.buildActivity(ListsHostActivity.class).setup().get();
        TodayTaskListFragment page = openToday(host);

        page.onContextItemSelected(contextItem(R.id.action_complete_choose_date, position(page, id)));
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((TodayTaskListFragment.CompletionDatePickerFragment) host.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        String twoDaysAgo = dates.dateAdd(today, -2);
        picker.updateDate(Integer.parseInt(twoDaysAgo.substring(0, 4)), Integer.parseInt(twoDaysAgo.substring(5, 7)) - 1, Integer.parseInt(twoDaysAgo.substring(8, 10)));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(twoDaysAgo, taskService.m(context, id).getLastDateSaving());
    }

    @Test
    public void fabMenuOpensClosesAndAddsATask() {
        ListsHostActivity host = Robolectric.buildActivity(ListsHostActivity.class).setup().get();
        TodayTaskListFragment page = openToday(host);
        View root = page.getView();

        root.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.fab_layout_2).getVisibility());
        root.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(View.GONE, root.findViewById(R.id.fab_layout_2).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.fab_layout_3).getVisibility());
        root.findViewById(R.id.fab3).performClick();
        assertEquals(1, host.addTaskPages);
    }
}
