/*
 * Binds a list of Category objects to RecyclerView rows inflated from row_category, keeping each
 * row's views in a CategoryViewHolder. onCreateViewHolder inflates a row, and onBindViewHolder
 * fills it with the code in the circle and the name beside it, shows the drag handle, and tints
 * the circle from the category's hex colour. A click on any row goes through a
 * CategorySelectListener to the shared CategoryListener. The list is stored as passed, so its
 * current size and order drive getItemCount and binding.
 */
package app.taskui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Category;

import java.util.List;

public final class CategoryAdapter extends RecyclerView.Adapter {
    public final List categories;
    public final CategoryListener listener;
    public final int layoutRes;

    public CategoryAdapter(List categories, CategoryListener listener) {
        this.categories = categories;
        layoutRes = R.layout.row_category;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return categories.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        Category category = (Category) categories.get(position);
        Integer colorValue = null;
        // The click listener is set before the empty-name check, so a row with an empty name still
        // reports selection to the listener.
        categoryViewHolder.itemView.setOnClickListener(new CategorySelectListener(listener, category));
        // Only categories with a non-empty name get their handle, code, name and colour set here.
        if (!category.getName().equals("")) {
            categoryViewHolder.dragHandle.setVisibility(View.VISIBLE);
            categoryViewHolder.circle.setText(category.getCode());
            categoryViewHolder.categoryName.setText(category.getName());
            // The cast needs the circle's background to be a GradientDrawable, and setColor then
            // recolours that drawable in place.
            GradientDrawable circleShape = (GradientDrawable) categoryViewHolder.circle.getBackground();
            if (!category.getColourHexCode().equals("")) {
                try {
                    // parseColor throws IllegalArgumentException for a string it cannot read. The
                    // error is logged and colorValue stays null, so the text colour and tint below
                    // are skipped.
                    colorValue = Color.parseColor(category.getColourHexCode());
                } catch (IllegalArgumentException e) {
                    Log.e("TAG", category.getColourHexCode());
                    e.printStackTrace();
                }
                if (colorValue != null) {
                    // The match is exact and case-sensitive. "#ffffffff" or "#00000000" gets
                    // primary_text, while any other parsed code gets white text, including
                    // "#FFFFFFFF" in upper case.
                    if (!category.getColourHexCode().equals("#ffffffff") && !category.getColourHexCode().equals("#00000000")) {
                        categoryViewHolder.circle.setTextColor(ContextCompat.getColor(categoryViewHolder.itemView.getContext(), R.color.white));
                    } else {
                        categoryViewHolder.circle.setTextColor(ContextCompat.getColor(categoryViewHolder.itemView.getContext(), R.color.primary_text));
                    }
                    circleShape.setColor(colorValue.intValue());
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new CategoryViewHolder(itemView);
    }
}
