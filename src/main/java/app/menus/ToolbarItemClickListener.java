package app.menus;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.callbacks.MasterTaskListFragment;

/**
 * Menu clicks on a screen's second toolbar (tablet landscape). Kind 18 hands them to the
 * MasterTaskListFragment given as target, as its own options menu would.
 */
public final class ToolbarItemClickListener implements Toolbar.OnMenuItemClickListener {

    public final Object target;
    public final int kind;

    public ToolbarItemClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return ((MasterTaskListFragment) target).onOptionsItemSelected(item);
    }
}
