package app.listeners;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zaltevik.runmylife.MainActivity;

public final class DrawerToggleListener extends e.i_2 {

    public final MainActivity activity;
    public final int kind;

    public DrawerToggleListener(MainActivity activity, Activity activity2, DrawerLayout drawerLayout, Toolbar toolbar, int kind) {
        super(activity2, drawerLayout, toolbar);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void a() {
        // Both kinds do the same thing here: rebuild the options menu.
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
    public final void d() {
        switch (this.kind) {
            default:
                this.activity.invalidateOptionsMenu();
                break;
            case 0:
                this.activity.invalidateOptionsMenu();

                // `findItem` returns null when no menu item has the stored id. The resulting
                // NullPointerException, or one from a null `navigationView`, is only logged.
                try {
                    int menuItem = this.activity.settings.getLastMenuChosen();
                    this.activity.navigationView.getMenu().findItem(menuItem).setChecked(true);
                } catch (NullPointerException n) {
                    Log.e("MainActivity", "MainActivity", n);
                }
                break;
        }

    }
}
