/*
 * Callbacks that a category list sends to its host when a category is changed or selected.
 */
package app.taskui;

import com.zaltevik.runmylife.data.Category;

public interface CategoryListener {

    void onCategoryChanged(Category category);

    void onCategorySelected(Category category);
}
