/*
 * Renders a list of Category objects into rows of a layout the caller chooses. Each row shows the
 * category code on a coloured circle, the name beside it, and a visible icon. getView reuses the
 * CategoryHolder tagged on a recycled row, or inflates a new row and fills in its holder. getItem
 * reads the stored list directly.
 */
package com.zaltevik.runmylife.adapter;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.taskui.CategoryHolder;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Category;

import java.util.List;

public class CategoryArrayAdapter extends ArrayAdapter<Category> {

    public final Context context;
    public final int layoutResource;
    /**
     * This is the same list handed to the superclass, so getCount and getItem read the same
     * entries.
     */
    public final List<Category> categories;

    public CategoryArrayAdapter(Context context, int layoutResource, List<Category> categories) {
        super(context, layoutResource, categories);
        this.categories = categories;
        this.context = context;
        this.layoutResource = layoutResource;
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // When the row is recycled, this fresh holder is replaced by the tagged one.
        CategoryHolder holder = new CategoryHolder();
        Integer colour = null;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // Inflating with a null parent means the root layout parameters of the row layout
                // are not applied.
                row = inflater.inflate(layoutResource, null);
            }

            if (row != null) {
                // The holder fields are crossed on purpose: the name field holds the circle view
                // and receives the code, while the code field holds the label and receives the
                // name.
                holder.name = row.findViewById(R.id.circle);
                holder.code = row.findViewById(R.id.category_name);
                holder.icon = row.findViewById(R.id.drag_handle);
                row.setTag(holder);
            }
        } else {
            holder = (CategoryHolder) row.getTag();
        }

        Category currentCategory = getItem(position);

        // A null category or name skips all binding, so a recycled row keeps its old content.
        if ((currentCategory != null) && (currentCategory.getName() != null)) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.name.setText(currentCategory.getCode());
            holder.code.setText(currentCategory.getName());

            GradientDrawable categoryNameDrawable = (GradientDrawable)holder.name.getBackground();

            try {
                colour = Color.parseColor(currentCategory.getColourHexCode());
            } catch (IllegalArgumentException e) {
                Log.e("CategoryArrayAdapter", currentCategory.getColourHexCode());
                e.printStackTrace();
            }

            if (colour != null) {
                // Only exact lowercase opaque white or fully transparent codes get dark text.
                // Every other parsed colour gets white text.
                if (!currentCategory.getColourHexCode().equals("#ffffffff") && !currentCategory.getColourHexCode().equals("#00000000")) {
                    holder.name.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    holder.name.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                }
                categoryNameDrawable.setColor(colour);
            }
        }

        return row;
    }
}
