/*
 * Binds category rows from a cursor into row_category views, with the code on a circle filled by
 * the category colour and the name beside it. bindView builds a Category from five columns and
 * stores it as currentCategory. getItemId checks that field, so it returns -1 for every position
 * until at least one row has been bound. newView only inflates; bindView finds the child views on
 * each call.
 */
package com.zaltevik.runmylife.adapter;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Category;

public class CategoryCursorAdapter extends CursorAdapter {
    /**
     * Kept from the constructor. getItemId checks positions against this cursor's count, even if a
     * different cursor is later swapped into the adapter.
     */
    public final Cursor cursor;
    /**
     * Overwritten on every bind, so it holds the row drawn most recently, not necessarily the row
     * at any given position.
     */
    public Category currentCategory;

    public CategoryCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);
        this.cursor = cursor;
    }

    @Override
    public long getItemId(int position) {
        // For any in-range position this returns the id of that position's category. It returns -1
        // when the position is out of range or nothing has been bound yet.
        if (position >= 0 && position < cursor.getCount() && this.currentCategory != null) {
            // The superclass reads the _id column at that position.
            return super.getItemId(position);
        }
        return -1;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView nameView = view.findViewById(R.id.circle);
        TextView categoryName = view.findViewById(R.id.category_name);

        Category currentCategory = new Category();
        // Each of the five columns must be in the query, or getColumnIndexOrThrow throws.
        currentCategory.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        currentCategory.setName(cursor.getString(cursor.getColumnIndexOrThrow("category_name")));
        currentCategory.setColourHexCode(cursor.getString(cursor.getColumnIndexOrThrow("category_colour_hex_code")));
        currentCategory.setCode(cursor.getString(cursor.getColumnIndexOrThrow("category_code")));
        currentCategory.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("category_order")));

        // This is assigned before the null-name check, so a row that is skipped still counts as
        // bound for getItemId.
        this.currentCategory = currentCategory;

        if (currentCategory.getName() == null) {
            return;
        }

        nameView.setText(currentCategory.getCode());
        categoryName.setText(currentCategory.getName());
        GradientDrawable nameDrawable = (GradientDrawable) nameView.getBackground();

        Integer colour = null;

        try {
            colour = Color.parseColor(currentCategory.getColourHexCode());
        } catch (IllegalArgumentException e) {
            Log.e("CategoryArrayAdapter", currentCategory.getColourHexCode());
            e.printStackTrace();
        }

        if (colour != null) {
            // Only exact lowercase opaque white or transparent codes get dark text so the code
            // stays readable.
            if (!currentCategory.getColourHexCode().equals("#ffffffff") && !currentCategory.getColourHexCode().equals("#00000000")) {
                nameView.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                nameView.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
            }
            nameDrawable.setColor(colour);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // No view holder is attached, so bindView looks up the circle and name views each time.
        return LayoutInflater.from(context).inflate(R.layout.row_category, parent, false);
    }
}
