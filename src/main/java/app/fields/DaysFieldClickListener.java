package app.fields;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.ui.fragment.CategoryListFragment;
import com.zaltevik.runmylife.ui.fragment.NewCategoryFragment;

import app.callbacks.MasterTaskListFragment;
import app.listeners.TaskFormViews;

/**
 * One click listener for several screens; kind tells what the owner is and what a click does.
 * 4: the repeat-days field of the task form, 5: the search button of the task list menu, 6: the
 * add button of the category list, 7: the add button of the master list, 8: the save button of
 * the category form.
 */
public final class DaysFieldClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public DaysFieldClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 4:
                // The whole count (or the no-repeat text) is selected, so typing replaces it.
                ((TaskFormViews) owner).noOfDays.selectAll();
                return;
            case 5:
                // Sorting is hidden while the search view is open; closing it shows sorting again.
                MenuItem sortItem = ((Menu) owner).findItem(R.id.action_sort_tasks);
                if (sortItem != null) {
                    sortItem.setVisible(false);
                }
                return;
            case 6:
                ((CategoryListFragment) owner).listener.addCategory();
                return;
            case 7:
                MasterTaskListFragment masterTaskListFragment = (MasterTaskListFragment) owner;
                masterTaskListFragment.host.addMasterTaskPage(masterTaskListFragment.activity);
                return;
            default:
                // The host leaves the form only when the category was saved.
                NewCategoryFragment newCategoryFragment = (NewCategoryFragment) owner;
                if (newCategoryFragment.onSave()) {
                    newCategoryFragment.callbacks.onSave();
                }
        }
    }
}
