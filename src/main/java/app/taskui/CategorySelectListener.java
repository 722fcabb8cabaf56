/*
 * Click handler bound to one Category that forwards the click to a CategoryListener's
 * onCategorySelected. When the listener is null, the click is ignored.
 */
package app.taskui;

import android.view.View;

import com.zaltevik.runmylife.data.Category;

public final class CategorySelectListener implements View.OnClickListener {
    public final CategoryListener listener;
    public final Category category;

    public CategorySelectListener(CategoryListener listener, Category category) {
        this.listener = listener;
        this.category = category;
    }

    @Override
    public final void onClick(View v) {
        if (listener != null) {
            listener.onCategorySelected(category);
        }
    }
}
