package app.callbacks;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.ui.fragment.AllTasksListFragment;
import com.zaltevik.runmylife.util.UtilPreferenceService;

/**
 * Action 0 opens or closes the floating menu. Any other value opens the master list, but only with
 * premium features.
 */
public final class FabClickListener implements View.OnClickListener{
    public final int action;
    public final AllTasksListFragment fragment;

    public FabClickListener(AllTasksListFragment allTasksListFragment, int i) {
        action = i;
        fragment = allTasksListFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = action;
        AllTasksListFragment fragment = this.fragment;
        switch (i) {
            case 0:
                if (!fragment.fabOpen) {
                    fragment.fabOpen = true;
                    // The rotation is only run on API 21 and up.
                    if (Build.VERSION.SDK_INT >= 21) {
                        fragment.fab.animate().rotationBy(180f);
                    }
                    // Resources are looked up once and cached on the fragment.
                    if (fragment.resources == null) {
                        fragment.resources = fragment.getResources();
                    }
                    // Negative translations slide the two secondary buttons up by their dimension
                    // values.
                    fragment.fabLayout2.animate().translationY(-fragment.resources.getDimension(R.dimen.master_list_fab_open));
                    fragment.fabLayout3.animate().translationY(-fragment.resources.getDimension(R.dimen.master_list_add_task_open));
                    // A visibility of 0 is View.VISIBLE.
                    fragment.fabLayout2.setVisibility(0);
                    fragment.fabLayout3.setVisibility(0);
                    fragment.fab.setImageResource(R.drawable.ic_clear_white_24dp);
                    return;
                }
                fragment.collapseFab();
                return;
            default:
                // Without premium features a toast is shown and the menu stays open.
                if (!UtilPreferenceService.hasPremiumFeatures(fragment.activity)) {
                    Toast.makeText(fragment.activity, R.string.settings_more_2, Toast.LENGTH_LONG).show();
                } else {
                    AllTasksListFragment.taskListHost.showMasterList();
                    fragment.collapseFab();
                }
        }
    }
}
