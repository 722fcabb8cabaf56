/*
 * Handles the today list's floating buttons. Type 0 opens the fab menu, rotating the main button
 * on Lollipop and later and sliding the two secondary layouts up; if fabMenuOpen is already set,
 * it closes the menu through closeFabMenu instead. Any other type opens the master list through
 * the static callbacks, but only with premium features; without them, a toast is shown.
 */
package app.callbacks;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.ui.fragment.TodayTaskListFragment;
import com.zaltevik.runmylife.util.UtilPreferenceService;

public final class TodayFabClickListener implements View.OnClickListener {

    public final int type;
    public final TodayTaskListFragment fragment;

    public TodayFabClickListener(final TodayTaskListFragment fragment, final int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        switch (this.type) {
            case 0:
                if (!this.fragment.fabMenuOpen) {
                    this.fragment.fabMenuOpen = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        this.fragment.mainFab.animate().rotationBy(180.0f);
                    }
                    // Resources are fetched once and cached on the fragment; the offsets reuse the
                    // master-list dimensions and are negated to slide the layouts upward.
                    if (this.fragment.resources == null) {
                        this.fragment.resources = this.fragment.getResources();
                    }
                    this.fragment.secondaryFabLayout.animate().translationY(-this.fragment.resources.getDimension(R.dimen.master_list_fab_open));
                    this.fragment.tertiaryFabLayout.animate().translationY(-this.fragment.resources.getDimension(R.dimen.master_list_add_task_open));
                    this.fragment.secondaryFabLayout.setVisibility(View.VISIBLE);
                    this.fragment.tertiaryFabLayout.setVisibility(View.VISIBLE);
                    this.fragment.mainFab.setImageResource(R.drawable.ic_clear_white_24dp);
                } else {
                    this.fragment.closeFabMenu();
                }
                break;
            default:
                if (!UtilPreferenceService.hasPremiumFeatures(this.fragment.hostContext)) {
                    // Without premium a long toast is shown instead, and the menu stays open.
                    Toast.makeText(this.fragment.hostContext, R.string.settings_more_2, Toast.LENGTH_LONG).show();
                } else {
                    // The master list is requested before the menu closes. callbacks is a static
                    // field of TodayTaskListFragment, so it must be set before this tap.
                    TodayTaskListFragment.callbacks.showMasterList();
                    this.fragment.closeFabMenu();
                }
                break;
        }
    }
}
