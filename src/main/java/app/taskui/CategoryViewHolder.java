/*
 * Holds a category row's drag handle, colour circle and name views, looked up once when the row is
 * created so that CategoryAdapter can fill them on each bind. It also implements
 * ItemTouchHelperViewHolder.
 */
package app.taskui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltevik.runmylife.R;

import app.touchhelper.ItemTouchHelperViewHolder;

public final class CategoryViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    public final ImageView dragHandle;
    public final TextView circle;
    public final TextView categoryName;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        dragHandle = itemView.findViewById(R.id.drag_handle);
        circle = itemView.findViewById(R.id.circle);
        categoryName = itemView.findViewById(R.id.category_name);
    }
}
