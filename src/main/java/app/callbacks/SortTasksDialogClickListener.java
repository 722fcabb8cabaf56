/*
 * Handles the sort dialog's two buttons. Action 0 saves the fragment's current sortOrder under the
 * SORTING preference, asks for a task list update, then dismisses. Any other action only
 * dismisses, leaving the stored order unchanged.
 */
package app.callbacks;

import android.view.View;

import com.zaltevik.runmylife.ui.fragment.SortTasksFragment;
import com.zaltevik.runmylife.util.UtilPreferenceService;

public final class SortTasksDialogClickListener implements View.OnClickListener {
    public final int action;
    public final SortTasksFragment fragment;

    public SortTasksDialogClickListener(SortTasksFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Saving comes before updateTaskList, so any read of SORTING during that call sees
                // the new value.
                UtilPreferenceService.setIntegerPreference(this.fragment.activity, "SORTING", this.fragment.sortOrder);
                this.fragment.callbacks.updateTaskList();
                this.fragment.dismiss();
                return;
            default:
                this.fragment.dismiss();
                return;
        }
    }
}
