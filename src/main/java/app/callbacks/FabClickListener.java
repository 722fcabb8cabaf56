/*
 * Handles the two buttons of the all-tasks speed-dial. Action 0 toggles the menu: when closed, it
 * rotates the main button, slides the master list and add task buttons up, shows them and swaps in
 * a clear icon; when open, it calls collapseFab. Any other action opens the master list for
 * premium users and shows a toast otherwise.
 */
package app.callbacks;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.ui.fragment.AllTasksListFragment;
import com.zaltevik.runmylife.util.UtilPreferenceService;

public final class FabClickListener implements View.OnClickListener{
    public final int action;
    public final AllTasksListFragment fragment;

    public FabClickListener(AllTasksListFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                if (!fragment.fabOpen) {
                    fragment.fabOpen = true;
                    // The rotation runs only on Lollipop and later; the other steps run on every
                    // version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        fragment.fab.animate().rotationBy(180f);
                    }
                    // Resources are fetched once and cached on the fragment for later clicks.
                    if (fragment.resources == null) {
                        fragment.resources = fragment.getResources();
                    }
                    // Negative dimensions move each layout upward by its dimen value.
                    fragment.masterListFabLayout.animate().translationY(-fragment.resources.getDimension(R.dimen.master_list_fab_open));
                    fragment.addTaskFabLayout.animate().translationY(-fragment.resources.getDimension(R.dimen.master_list_add_task_open));
                    fragment.masterListFabLayout.setVisibility(View.VISIBLE);
                    fragment.addTaskFabLayout.setVisibility(View.VISIBLE);
                    fragment.fab.setImageResource(R.drawable.ic_clear_white_24dp);
                    return;
                }
                fragment.collapseFab();
                return;
            default:
                if (!UtilPreferenceService.hasPremiumFeatures(fragment.activity)) {
                    Toast.makeText(fragment.activity, R.string.settings_more_2, Toast.LENGTH_LONG).show();
                } else {
                    AllTasksListFragment.taskListHost.showMasterList();
                    fragment.collapseFab();
                }
        }
    }
}
