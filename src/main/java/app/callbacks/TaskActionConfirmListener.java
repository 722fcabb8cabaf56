/*
 * Confirmation handler for tasks chosen in the today list's multi-choice mode: type 0 finishes
 * them and any other type deletes them through static TaskServiceImpl calls. It then clears the
 * host fragment's selection and ends the action mode. The owner's host must be a
 * TodayTaskListFragment, since both branches cast it.
 */
package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ActionMode;

import androidx.fragment.app.FragmentActivity;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.ui.fragment.TodayTaskListFragment;
import com.zaltevik.runmylife.data.Task;

import java.util.ArrayList;

public final class TaskActionConfirmListener implements DialogInterface.OnClickListener {

    public final int type;
    public final TaskMultiChoiceListener owner;
    public final Context context;
    public final ArrayList<Task> selectedTasks;
    public final ActionMode actionMode;

    public TaskActionConfirmListener(final TaskMultiChoiceListener owner, final FragmentActivity context,
                                     final ArrayList<Task> selectedTasks,
                                     final ActionMode actionMode, final int type) {
        this.type = type;
        this.owner = owner;
        this.context = context;
        this.selectedTasks = selectedTasks;
        this.actionMode = actionMode;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        switch (type) {
            case 0:
                final TodayTaskListFragment finishHost = (TodayTaskListFragment) owner.host;
                // Dereferences taskService, so a null service throws NullPointerException before
                // any task is changed.
                finishHost.taskService.getClass();
                TaskServiceImpl.finishTasks(context, selectedTasks);
                // Clearing the host's selection before finishing the action mode keeps the old
                // selection from carrying into the next one.
                finishHost.selectedTasks.clear();
                actionMode.finish();
                break;
            default:
                final TodayTaskListFragment deleteHost = (TodayTaskListFragment) owner.host;
                deleteHost.taskService.getClass();
                TaskServiceImpl.deleteTasks(context, selectedTasks);
                deleteHost.selectedTasks.clear();
                actionMode.finish();
                break;
        }
    }
}
