/*
 * Keeps the action bar's drawer toggle in step with MainActivity. Every open or close rebuilds the
 * options menu. For `kind` 0, opening the drawer also re-checks the navigation item that the view
 * model last recorded.
 */
package app.listeners;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zaltevik.runmylife.MainActivity;

public final class DrawerToggleListener extends ActionBarDrawerToggle {

    public final MainActivity activity;
    public final int kind;

    public DrawerToggleListener(MainActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar, int kind) {
        // Zero is passed for both accessibility description resources.
        super(hostActivity, drawerLayout, toolbar, 0, 0);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Both branches do the same thing on close; only opening differs by kind.
        switch (this.kind) {
            default:
                this.activity.invalidateOptionsMenu();
                break;
            case 0:
                this.activity.invalidateOptionsMenu();
                break;
        }
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        switch (this.kind) {
            default:
                this.activity.invalidateOptionsMenu();
                break;
            case 0:
                this.activity.invalidateOptionsMenu();

                try {
                    int menuItemId = this.activity.viewModel.getLastMenuChosen();
                    // findItem returns null when the saved id has no menu item; the
                    // NullPointerException that follows is logged and the drawer still opens.
                    this.activity.navigationView.getMenu().findItem(menuItemId).setChecked(true);
                } catch (NullPointerException e) {
                    Log.e("MainActivity", "MainActivity", e);
                }
                break;
        }

    }
}
