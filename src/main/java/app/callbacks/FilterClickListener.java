/*
 * Resets the task filters when a filter-panel button is tapped: type 0 calls clearFilters and any
 * other type calls resetFilters on a new CategoryServiceImpl. Either way, the fragment's adapter
 * is notified if it exists, and then its task list is reloaded.
 */
package app.callbacks;

import android.view.View;

import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.ui.fragment.FilterFragment;

public final class FilterClickListener implements View.OnClickListener {

    public final int type;
    public final FilterFragment fragment;

    public FilterClickListener(final FilterFragment fragment, final int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        switch (type) {
            case 0:
                new CategoryServiceImpl().clearFilters(fragment.activity);
                // The adapter may not exist yet, so the change notification is skipped when it is
                // null; updateTaskList still runs.
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
                fragment.updateTaskList();
                break;
            default:
                new CategoryServiceImpl().resetFilters(fragment.activity);
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
                fragment.updateTaskList();
                break;
        }
    }
}
