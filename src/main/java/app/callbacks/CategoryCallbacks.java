/*
 * Contract for editing a given Category, adding one, and setting a title.
 */
package app.callbacks;

import com.zaltevik.runmylife.data.Category;

public interface CategoryCallbacks {
    void editCategory(Category category);

    void setTitle(String title);

    void addCategory();
}
