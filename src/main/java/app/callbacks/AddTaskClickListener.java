package app.callbacks;

import android.view.View;

import com.zaltevik.runmylife.ui.fragment.AllTasksListFragment;
import com.zaltevik.runmylife.ui.fragment.TodayTaskListFragment;

/**
 * Sources 0 and 1 go to the all-tasks host and any other value to the today host. Every case
 * opens the add task page.
 */
public final class AddTaskClickListener implements View.OnClickListener {
    public final int source;

    public AddTaskClickListener(int source) {
        this.source = source;
    }

    @Override
    public final void onClick(View view) {
        switch (source) {
            case 0:
                AllTasksListFragment.taskListHost.addTaskPage();
                return;
            case 1:
                AllTasksListFragment.taskListHost.addTaskPage();
                return;
            case 2:
                TodayTaskListFragment.callbacks.addTaskPage();
                return;
            default:
                TodayTaskListFragment.callbacks.addTaskPage();
        }
    }
}
