/*
 * Carries out a confirmed category clean-up from NewCategoryFragment's dialog. Afterwards it keeps
 * the fragment's cached counts, its category object and its count views in step with the database.
 */
package app.callbacks;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.zaltevik.runmylife.service.MasterTaskServiceImpl;
import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.ui.fragment.NewCategoryFragment;

/**
 * Action 0 deletes the category's tasks; any other value deletes its master tasks. Both branches
 * then reread the count, store it on the category, show it and refresh the menu.
 */
public final class CategoryDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final NewCategoryFragment fragment;

    public CategoryDialogClickListener(NewCategoryFragment newCategoryFragment, int action) {
        this.action = action;
        fragment = newCategoryFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {

        // Boxed zero, used both as the default passed to getCategoryTaskCount and as the floor for
        // both counts.
        Integer zero = 0;
        switch (action) {
            case 0:
                int categoryId = fragment.category.getId();
                FragmentActivity context = fragment.activity;
                TaskServiceImpl taskService = fragment.taskService;
                // Builds "category_id = ?" with the id bound as an argument, so a category id of 5
                // deletes the rows where category_id = 5.
                String whereClause = "category_id".concat(" = ?");
                String[] whereArgs = new String[]{String.valueOf(categoryId)};
                taskService.taskDao.deleteTask(context, whereClause, whereArgs);
                // Refreshes the category's stored counts and usage after the delete and before the
                // count is reread.
                taskService.categoryService.updateCategoryTaskCountsAndUsage(context, categoryId, null);
                fragment.taskCount = taskService.getCategoryTaskCount(fragment.activity, categoryId, zero);
                // A negative count is clamped, so -1 becomes 0 before it is stored on the category
                // and displayed.
                if (fragment.taskCount < 0) {
                    fragment.taskCount = zero;
                }
                fragment.category.setTaskCount(fragment.taskCount);
                fragment.views.taskCountView.setText(String.valueOf(fragment.taskCount));
                // getActivity() is checked because the fragment may no longer be attached when the
                // button is clicked.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().invalidateOptionsMenu();
                }
                return;
            default:
                categoryId = fragment.category.getId();
                context = fragment.activity;
                String categoryName = fragment.category.getName();
                MasterTaskServiceImpl masterTaskService = fragment.masterTaskService;
                // Passes both the id and the name. The count is then reread by id and clamped the
                // same way as in the task branch.
                masterTaskService.deleteTasksByCategoryId(context, categoryId, categoryName);
                fragment.masterTaskCount = masterTaskService.getTaskCountByCategory(fragment.activity, categoryId);
                if (fragment.masterTaskCount < 0) {
                    fragment.masterTaskCount = zero;
                }
                fragment.category.setMasterTaskCount(fragment.masterTaskCount);
                fragment.views.masterTaskCountView.setText(String.valueOf(fragment.masterTaskCount));
                if (fragment.getActivity() != null) {
                    fragment.getActivity().invalidateOptionsMenu();
                }
        }
    }
}
