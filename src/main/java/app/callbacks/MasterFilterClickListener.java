package app.callbacks;

import android.view.View;

import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.ui.fragment.MasterTaskFilterFragment;

/**
 * Master list filter buttons. Type 0 clears the master list filters and any other type resets
 * them. Both then refresh the adapter and the list.
 */
public final class MasterFilterClickListener implements View.OnClickListener {

    public final int type;
    public final MasterTaskFilterFragment fragment;

    public MasterFilterClickListener(final MasterTaskFilterFragment fragment, final int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        final int type = this.type;
        final MasterTaskFilterFragment filterFragment = this.fragment;
        switch (type) {
            case 0:
                final int defaultPosition = MasterTaskFilterFragment.DEFAULT_POSITION;
                filterFragment.getClass();
                new CategoryServiceImpl().clearMasterListFilters(filterFragment.activity);
                // adapter can be null before the list is set up. The task list is refreshed either
                // way.
                if (filterFragment.adapter != null) {
                    filterFragment.adapter.notifyDataSetChanged();
                }
                filterFragment.updateTaskList();
                break;
            default:
                final int defaultPosition2 = MasterTaskFilterFragment.DEFAULT_POSITION;
                filterFragment.getClass();
                new CategoryServiceImpl().resetMasterListFilters(filterFragment.activity);
                if (filterFragment.adapter != null) {
                    filterFragment.adapter.notifyDataSetChanged();
                }
                filterFragment.updateTaskList();
                break;
        }
    }
}
