/*
 * Checks the All tasks page of the main screen. It lists every task that is not finished, whatever
 * its due date, and the toolbar search narrows it by name. The page is opened through the left
 * drawer's nav_all item, and names turns the rows into one bracketed string for an exact
 * comparison.
 */
package com.zaltevik.runmylife.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.google.android.material.navigation.NavigationView;
import com.zaltevik.runmylife.Launcher;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.util.UtilDateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListsAllTasksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TaskServiceImpl taskService = new TaskServiceImpl();

    @Test
    public void allTasksListsEveryActiveTaskAndSearchFiltersByName() throws Exception {
        String today = new UtilDateService().getCurrentDate();
        ListsTodayTest.task(taskService, context, "Buy milk", today, 1);
        // Due 30 days ahead, this task shows whether the page goes beyond today.
        ListsTodayTest.task(taskService, context, "Walk the dog", new UtilDateService().dateAdd(today, 30), 1);
        int finished = ListsTodayTest.task(taskService, context, "Old milk", today, 1);
        Task task = taskService.getTask(context, finished);
        // Finished after insertion, "Old milk" is expected on neither the full list nor the "milk"
        // search.
        task.setFinished(true);
        taskService.updateTask(context, task, finished);
        Activity activity = Launcher.launch();
        ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(R.id.nav_all, 0);
        Launcher.settle();
        assertEquals("[Buy milk, Walk the dog]", names(activity));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("milk", false);
        Launcher.settle();

        assertEquals("[Buy milk]", names(activity));
    }

    private static String names(Activity activity) {
        StringBuilder names = new StringBuilder();
        for (String row : Launcher.pageRows(activity)) {
            // A row naming one of the two active tasks is cut down to that name. Any other row
            // goes in whole, so an unexpected row shows up in the failed comparison.
            names.append(names.length() == 0 ? "[" : ", ").append(row.contains("Buy milk") ? "Buy milk" : row.contains("Walk the dog") ? "Walk the dog" : row);
        }
        return names.append("]").toString();
    }
}
