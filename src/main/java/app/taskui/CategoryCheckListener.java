/*
 * Handles a click on a category checkbox in a cursor-backed filter list. It copies the checkbox's
 * checked state into the Category and hands the Category to a CategoryUpdateTask, which writes it
 * on a background thread. The mode picks which flag is set, and also which adapter cast and task
 * mode are used.
 */
package app.taskui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CursorAdapter;

import com.zaltevik.runmylife.adapter.CategoryFilterAdapter;
import com.zaltevik.runmylife.adapter.CategoryMasterTaskFilterAdapter;
import com.zaltevik.runmylife.data.Category;

public final class CategoryCheckListener implements View.OnClickListener {
    public final CursorAdapter adapter;
    public final Category category;
    public final CheckBox checkBox;
    // 0: category filter adapter, otherwise master task filter adapter
    public final int mode;

    public CategoryCheckListener(CursorAdapter adapter, Category category, CheckBox checkBox, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.category = category;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                category.setSelected(checkBox.isChecked());
                // updateCategories reads only the first array element, so the two nulls are never
                // read.
                new CategoryUpdateTask((CategoryFilterAdapter) adapter).execute(new Category[]{category, null, null});
                return;
            }
            default: {
                category.setMasterListSelected(checkBox.isChecked());
                new CategoryUpdateTask((CategoryMasterTaskFilterAdapter) adapter).execute(new Category[]{category, null, null});
            }
        }
    }
}
