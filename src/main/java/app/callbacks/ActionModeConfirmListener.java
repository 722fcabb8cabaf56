/*
 * Runs a confirmed bulk action on the tasks selected in an action mode, then clears the host
 * fragment's selection and ends the mode. Action 0 finishes the tasks and action 1 deletes them,
 * both through static TaskServiceImpl calls with an AllTasksListFragment host. Any other action
 * deletes them one by one through a FinishedListFragment host's taskService.
 */
package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ActionMode;

import androidx.fragment.app.FragmentActivity;

import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.ui.fragment.AllTasksListFragment;
import com.zaltevik.runmylife.ui.fragment.FinishedListFragment;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActionModeConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the branch in onClick. parent.host must be the fragment type that branch casts to,
     * or a ClassCastException is thrown.
     */
    public final int action;
    public final TaskMultiChoiceListener parent;
    public final Context context;
    public final ArrayList tasks;
    public final ActionMode mode;

    public ActionModeConfirmListener(TaskMultiChoiceListener taskMultiChoiceListener, FragmentActivity context, ArrayList tasks, ActionMode mode, int action) {
        this.action = action;
        parent = taskMultiChoiceListener;
        this.context = context;
        this.tasks = tasks;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // The dialog and whichButton are not read, so the chosen action runs for whichever button
        // this listener is attached to.
        switch (action) {
            case 0:
                AllTasksListFragment allTasks = (AllTasksListFragment) parent.host;
                TaskServiceImpl.finishTasks(context, tasks);
                allTasks.selectedTasks.clear();
                mode.finish();
                return;
            case 1:
                allTasks = (AllTasksListFragment) parent.host;
                TaskServiceImpl.deleteTasks(context, tasks);
                allTasks.selectedTasks.clear();
                mode.finish();
                return;
            default:
                // Deletes tasks one at a time. An empty list deletes nothing but still clears the
                // selection and ends the mode.
                Iterator iterator = tasks.iterator();
                while (iterator.hasNext()) {
                    Task task = (Task) iterator.next();
                    ((FinishedListFragment) parent.host).taskService.deleteTask(context, task, true, false);
                }
                ((FinishedListFragment) parent.host).selectedTasks.clear();
                mode.finish();
        }
    }

    /**
     * This constructor always sets action to 2, the finished-list branch.
     */
    public ActionModeConfirmListener(TaskMultiChoiceListener taskMultiChoiceListener, ArrayList tasks, FragmentActivity context, ActionMode mode) {
        action = 2;
        parent = taskMultiChoiceListener;
        this.tasks = tasks;
        this.context = context;
        this.mode = mode;
    }
}
