/*
 * Handles the positive button of several confirmation dialogs, with `kind` choosing both the
 * action and the type `target` is cast to: 2 clears task history, 1 restores default categories, 0
 * turns on the category filter, and any other value closes a leave-app dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseAdapter;

import com.zaltevik.runmylife.MainActivity;
import com.zaltevik.runmylife.ui.fragment.TaskHistoryListFragment;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import app.callbacks.LeaveAppDialog;
import app.callbacks.MasterTaskListFragment;
import app.taskui.CategoryUpdateTask;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final View.OnCreateContextMenuListener target;
    public final int kind;

    public DialogClickListener(View.OnCreateContextMenuListener target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (this.kind) {
            case 2:
                TaskHistoryListFragment taskHistoryListFragment = (TaskHistoryListFragment)this.target;
                // The in-memory list is emptied before the stored history is deleted, and
                // notifying the adapter afterwards redraws the list as empty.
                taskHistoryListFragment.allHistories.clear();
                TaskHistoryListFragment.callbacks.deleteAllTaskHistory();
                BaseAdapter baseAdapter = taskHistoryListFragment.adapter;
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                MasterTaskListFragment masterTaskListFragment = (MasterTaskListFragment)this.target;
                // Set before the background update starts, so the fragment can tell that this
                // update restores defaults.
                masterTaskListFragment.restoringDefault = true;
                // The selection matches every row with a positive task id.
                new CategoryUpdateTask(masterTaskListFragment).execute("task_id > 0", null, null);
                break;
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.categoryFilter = true;
                // The flag is kept both on the activity and in default preferences, so it survives
                // a restart; the filter is then reloaded before the drawer opens.
                UtilPreferenceService.setBooleanDefaultPreferences(mainActivity.activity, "prefs_category_filter", true);
                mainActivity.viewModel.loadCategoryFilter();
                mainActivity.openRightDrawer();
                break;
            default:
                Dialog leaveAppDialog = (LeaveAppDialog) this.target;
                // Closes the clicked dialog first and then the leave-app dialog that showed it.
                dialog.cancel();
                leaveAppDialog.dismiss();
                break;
        }
    }
}
