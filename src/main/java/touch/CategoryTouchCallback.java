package touch;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltevik.runmylife.data.Category;

import java.util.Collections;

import app.taskui.CategoryAdapter;

/**
 * Lets the category rows be dragged (a long press starts it) but not swiped. Each move swaps the
 * rows in the adapter's list; when the row is dropped, every category gets its list position as
 * sort order and is handed to the adapter's listener, which saves it.
 */
public final class CategoryTouchCallback extends ItemTouchHelper.Callback {
    public final CategoryAdapter adapter;

    public CategoryTouchCallback(CategoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // grids drag in all four directions, lists only up and down
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        Collections.swap(adapter.categories, from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        for (int i = 0; i < adapter.categories.size(); i++) {
            Category category = (Category) adapter.categories.get(i);
            category.setSortOrder(i);
            adapter.listener.onCategoryChanged(category);
        }
    }
}
