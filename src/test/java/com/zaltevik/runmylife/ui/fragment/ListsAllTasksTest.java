package com.zaltevik.runmylife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.material.datepicker.d_2;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.util.UtilDateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListsAllTasksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final d_2 taskService = new d_2();

    @Test
    public void allTasksListsEveryActiveTaskAndSearchFiltersByName() {
        String today = new UtilDateService().getCurrentDate();
        ListsTodayTest.task(taskService, context, "Buy milk", today, 1);
        ListsTodayTest.task(taskService, context, "Walk the dog", new UtilDateService().dateAdd(today, 30), 1);
        int finished = ListsTodayTest.task(taskService, context, "Old milk", today, 1);
        Task task = taskService.m(context, finished);
        task.setFinished(true);
        taskService.I(context, task, finished);
        ListsHostActivity host = Robolectric.buildActivity(ListsHostActivity.class).setup().get();
        AllTasksListFragment page = host.show(AllTasksListFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, page.getListView().getAdapter().getCount());

        page.searchView.setQuery("milk", false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, page.getListView().getAdapter().getCount());
        assertEquals("Buy milk", ((Task) page.tasks.get(0)).getName());
    }
}
