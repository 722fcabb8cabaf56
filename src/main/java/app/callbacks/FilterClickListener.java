package app.callbacks;

import android.view.View;

import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.ui.fragment.FilterFragment;

/**
 * Filter panel buttons. Type 0 clears the filters and any other type resets them. Both then
 * refresh the adapter and the task list.
 */
public final class FilterClickListener implements View.OnClickListener {

    public final int type;
    public final FilterFragment fragment;

    public FilterClickListener(final FilterFragment fragment, final int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        final int type = this.type;
        final FilterFragment filterFragment = this.fragment;
        switch (type) {
            case 0:
                final int defaultPosition = FilterFragment.DEFAULT_POSITION;
                filterFragment.getClass();
                new CategoryServiceImpl().clearFilters(filterFragment.activity);
                // adapter can be null before the list is set up. The task list is refreshed either
                // way.
                if (filterFragment.adapter != null) {
                    filterFragment.adapter.notifyDataSetChanged();
                }
                filterFragment.updateTaskList();
                break;
            default:
                final int defaultPosition2 = FilterFragment.DEFAULT_POSITION;
                filterFragment.getClass();
                new CategoryServiceImpl().resetFilters(filterFragment.activity);
                if (filterFragment.adapter != null) {
                    filterFragment.adapter.notifyDataSetChanged();
                }
                filterFragment.updateTaskList();
                break;
        }
    }
}
