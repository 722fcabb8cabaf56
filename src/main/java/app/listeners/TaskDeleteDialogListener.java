/*
 * Handles dialog buttons on the task editing screen, and each button ends by finishing the
 * activity. With `kind` 0 it looks for an archived task with the same name and marks it unfinished
 * again instead of saving. Any other kind inserts the task held by the listener.
 */
package app.listeners;

import android.content.DialogInterface;

import com.zaltevik.runmylife.NewTaskActivity;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Task;

public final class TaskDeleteDialogListener implements DialogInterface.OnClickListener {

    public final NewTaskActivity activity;
    public final Task task;
    public final int kind;

    public TaskDeleteDialogListener(NewTaskActivity activity, Task task, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {

        switch (this.kind) {
            case 0:
                if (this.task.getName() != null) {
                    NewTaskActivity activityContext = this.activity.activity;
                    String name = this.task.getName();
                    if (name != null) {
                        // Reopen an archived task that has the same name
                        String selection = "task_name = '" + name.replace("'", "''") + "' and task_archived = 1";
                        TaskDaoImpl taskDao = this.activity.taskService.taskDao;
                        Task finishedTaskWithSameName = taskDao.getFinishedTaskWithSameName(activityContext, name, selection);
                        // If no archived task matches, nothing is reopened, but the activity still
                        // finishes.
                        if (finishedTaskWithSameName != null) {
                            finishedTaskWithSameName.setFinished(false);
                            taskDao.updateTask(activityContext, finishedTaskWithSameName, finishedTaskWithSameName.getId());
                        }
                    }
                }
                this.activity.finish();
                break;
            case 1:
                // Kind 1 and every other value take this same insert-and-finish path.
                this.activity.insertTask(this.task);
                this.activity.finish();
                break;
            default:
                this.activity.insertTask(this.task);
                this.activity.finish();
                break;
        }
    }
}
