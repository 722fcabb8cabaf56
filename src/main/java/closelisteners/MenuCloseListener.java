package closelisteners;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.zaltevik.runmylife.R;

/**
 * Closing the all-tasks search (kind 17) shows the sort item again, which opening the search hid.
 */
public final class MenuCloseListener implements SearchView.OnCloseListener {
    public final Menu menu;
    public final int kind;

    public MenuCloseListener(Menu menu, int kind) {
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public final boolean onClose() {
        MenuItem sortItem = menu.findItem(R.id.action_sort_tasks);
        if (sortItem != null) {
            sortItem.setVisible(true);
        }
        // false lets the SearchView clear its text and collapse as usual.
        return false;
    }
}
