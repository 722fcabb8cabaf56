/*
 * Shows category rows with a checkbox, used as a filter list. bindView builds a Category from
 * eight columns, shows the code on a circle tinted by the category colour, and sets the checkbox
 * from the category_selected flag. Each bind gives the checkbox a new CategoryCheckListener that
 * receives this adapter, the category, the box and mode 0. The caller's TaskListUpdater and a
 * CategoryDaoImpl are exposed as public fields.
 */
package com.zaltevik.runmylife.adapter;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.taskui.CategoryCheckListener;
import app.taskui.TaskListUpdater;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.data.Category;

public class CategoryFilterAdapter extends CursorAdapter {
    /**
     * Supplied by the caller and kept for the adapter's lifetime. Nothing in this class calls it.
     */
    public final TaskListUpdater listener;
    public final Context context;
    /**
     * One DAO per adapter instance. This class itself makes no calls on it.
     */
    public final CategoryDaoImpl categoryDao = new CategoryDaoImpl();

    public CategoryFilterAdapter(Context context, Cursor cursor, TaskListUpdater listener) {
        // The true flag turns on automatic requery, so the cursor is requeried when its content
        // changes.
        super(context, cursor, true);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView circleView = view.findViewById(R.id.circle);
        TextView categoryName = view.findViewById(R.id.category_name);
        CheckBox categoryCheck = view.findViewById(R.id.checkbox_filter);

        Category currentCategory = new Category();
        // All eight columns must be present, including both selection flags and category_use, or
        // getColumnIndexOrThrow throws.
        currentCategory.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        currentCategory.setName(cursor.getString(cursor.getColumnIndexOrThrow("category_name")));
        currentCategory.setColourHexCode(cursor.getString(cursor.getColumnIndexOrThrow("category_colour_hex_code")));
        currentCategory.setCode(cursor.getString(cursor.getColumnIndexOrThrow("category_code")));
        currentCategory.setSelected(cursor.getInt(cursor.getColumnIndexOrThrow("category_selected")));
        currentCategory.setMasterListSelected(cursor.getInt(cursor.getColumnIndexOrThrow("category_master_task_selected")));
        currentCategory.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("category_order")));
        currentCategory.setUse(cursor.getInt(cursor.getColumnIndexOrThrow("category_use")));

        // Returning here leaves a recycled row's checkbox listener and checked state untouched.
        if (currentCategory.getName() == null) {
            return;
        }

        circleView.setText(currentCategory.getCode());
        categoryName.setText(currentCategory.getName());
        GradientDrawable circleDrawable = (GradientDrawable) circleView.getBackground();

        Integer colour = null;

        try {
            colour = Color.parseColor(currentCategory.getColourHexCode());
        } catch (IllegalArgumentException e) {
            Log.e("CategoryFilterAdapter", currentCategory.getColourHexCode());
            e.printStackTrace();
        }

        if (colour != null) {
            // Exact lowercase opaque white or transparent codes get dark text. Every other parsed
            // colour gets white text.
            if (!currentCategory.getColourHexCode().equals("#ffffffff") && !currentCategory.getColourHexCode().equals("#00000000")) {
                circleView.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                circleView.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
            }
            circleDrawable.setColor(colour);
        }

        // The listener is rebuilt on every bind so that a click acts on this row's category and
        // not on one left from a recycled view. Mode 0 separates this list from the master-task
        // filter, which passes 1.
        if (currentCategory.getSelected() != null) {
            categoryCheck.setOnClickListener(new CategoryCheckListener(this, currentCategory, categoryCheck, 0));
            categoryCheck.setChecked(currentCategory.getSelectedBoolean());
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // If inflation throws InflateException, the stack trace is printed and the method returns
        // null.
        View view = null;
        try {
            view = LayoutInflater.from(context).inflate(R.layout.row_category_filter, parent, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        return view;
    }
}
