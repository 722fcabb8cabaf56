/*
 * Host hooks for saving, titling and deleting a category, optionally with its tasks.
 */
package app.callbacks;

import com.zaltevik.runmylife.data.Category;

public interface CategoryFragmentCallbacks
{

    void onSave();
    void setTitle(String title);
    void deleteCategory(Category category, boolean deleteTasks);

}
