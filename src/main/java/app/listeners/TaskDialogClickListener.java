/*
 * Handles dialog buttons on the task screen. Kinds 0 to 2 start a SaveTasksTask with an id and the
 * category id; any other kind marks the current task finished. The activity's `task` must be set
 * for kinds 0 to 2, because its id fields are read.
 */
package app.listeners;

import android.content.DialogInterface;

import com.zaltevik.runmylife.NewTaskActivity;

public final class TaskDialogClickListener implements DialogInterface.OnClickListener {

    public final NewTaskActivity activity;
    public final int kind;

    public TaskDialogClickListener(NewTaskActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {

        switch (this.kind) {
            case 0:
                // Passes the history task id rather than the task id, and leaves the activity
                // open.
                new SaveTasksTask(this.activity).execute(this.activity.task.getHistoryTaskId(), this.activity.task.getCategoryId());
                break;
            case 1:
                new SaveTasksTask(this.activity).execute(this.activity.task.getId(), this.activity.task.getCategoryId());
                // Unlike kind 0, the screen is closed right after the save is started.
                this.activity.finish();
                break;
            case 2:
                new SaveTasksTask(this.activity).execute(this.activity.task.getId(), this.activity.task.getCategoryId());
                this.activity.finish();
                break;
            default:
                // Does nothing when there is no task or it is already finished; otherwise the flag
                // is saved and the checkbox is ticked to match.
                if (this.activity.task != null) {
                    if (!this.activity.task.isFinished()) {
                        this.activity.task.setFinished(true);
                        this.activity.taskService.updateTask(this.activity.activity, this.activity.task, this.activity.task.getId());
                        this.activity.views.taskFinished.setChecked(true);
                    }
                }
                break;
        }
    }
}
