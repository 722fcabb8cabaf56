package closelisteners;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.zaltevik.runmylife.R;

/**
 * Closing the all-tasks search (kind 17) shows again the menu items that opening it hid. The sort
 * item keeps its state, as the all-tasks page does not offer it.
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
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() != R.id.action_sort_tasks) {
                item.setVisible(true);
            }
        }
        // false lets the SearchView clear its text and collapse as usual.
        return false;
    }
}
