/*
 * Resets the master-list filters from a filter-panel button: type 0 calls clearMasterListFilters
 * and any other type calls resetMasterListFilters on a new CategoryServiceImpl. The fragment's
 * adapter is then notified if it exists, and the task list is reloaded.
 */
package app.callbacks;

import android.view.View;

import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.ui.fragment.MasterTaskFilterFragment;

public final class MasterFilterClickListener implements View.OnClickListener {

    public final int type;
    public final MasterTaskFilterFragment fragment;

    public MasterFilterClickListener(final MasterTaskFilterFragment fragment, final int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        switch (type) {
            case 0:
                new CategoryServiceImpl().clearMasterListFilters(fragment.activity);
                // A null adapter only skips the change notification; the task list is reloaded
                // either way.
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
                fragment.updateTaskList();
                break;
            default:
                new CategoryServiceImpl().resetMasterListFilters(fragment.activity);
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
                fragment.updateTaskList();
                break;
        }
    }
}
