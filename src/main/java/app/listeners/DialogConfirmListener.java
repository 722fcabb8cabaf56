package app.listeners;

import android.content.DialogInterface;

import com.zaltevik.runmylife.NewMasterTaskActivity;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.service.UpdateCategoryCountsAndUsageService;

/**
 * The "yes" button of NewMasterTaskActivity's duplicate warning: the task is added anyway, the
 * category counts are refreshed and the form closes. The kind tells the dialogs apart.
 */
public final class DialogConfirmListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final NewMasterTaskActivity activity;
    public final MasterTask task;

    public DialogConfirmListener(int kind, NewMasterTaskActivity activity, MasterTask task) {
        this.kind = kind;
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.masterTaskService.insertNewMasterTask(activity, task);
        UpdateCategoryCountsAndUsageService.startActionSingle(activity, task.getCategoryId());
        activity.finish();
    }
}
