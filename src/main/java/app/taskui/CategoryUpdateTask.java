/*
 * Runs category and master-list database work off the main thread and reports back on it, in one
 * of four modes chosen by the constructor's target type. Modes 0 and 1 save the Category passed to
 * execute through the filter adapter's categoryDao. Mode 2 rewrites the sort order of every
 * category in a CategoryListFragment, and mode 3 deletes and re-initialises the master task list.
 * onPreExecute, doInBackground and onPostExecute each switch on the same mode and cast target to
 * match, so target and mode must agree.
 */
package app.taskui;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.adapter.CategoryFilterAdapter;
import com.zaltevik.runmylife.adapter.CategoryMasterTaskFilterAdapter;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.service.UpdateCategoryCountsAndUsageService;
import com.zaltevik.runmylife.ui.fragment.CategoryListFragment;

import java.util.ArrayList;

import app.callbacks.MasterTaskListFragment;

public final class CategoryUpdateTask extends AsyncTask<Object, Object, Object> {
    public final Object target;
    // 0: filter adapter, 1: master task filter adapter, 2: category sort order, 3: restore default master list
    public int mode;

    public CategoryUpdateTask(CategoryFilterAdapter adapter) {
        this(adapter, 0);
    }

    public CategoryUpdateTask(CategoryMasterTaskFilterAdapter adapter) {
        this(adapter, 1);
    }

    public CategoryUpdateTask(CategoryListFragment fragment) {
        this(fragment, 2);
    }

    public CategoryUpdateTask(MasterTaskListFragment fragment) {
        this(fragment, 3);
    }

    /**
     * The mode is stored as given and target is cast by it later, so a target that does not match
     * its mode throws ClassCastException when the task runs.
     */
    public CategoryUpdateTask(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Only categories[0] is written, and the id passed to updateCategory is that category's own
     * id.
     */
    public final void updateCategories(Category... categories) {
        switch (this.mode) {
            case 0: {
                Category category = categories[0];
                CategoryFilterAdapter adapter = (CategoryFilterAdapter) this.target;
                adapter.categoryDao.updateCategory(adapter.context, category, category.getId());
                return;
            }
            // Every mode other than 0 reaches this branch, but doInBackground calls this method
            // only for modes 0 and 1.
            default:
                Category category = categories[0];
                CategoryMasterTaskFilterAdapter adapter = (CategoryMasterTaskFilterAdapter) this.target;
                adapter.categoryDao.updateCategory(adapter.context, category, category.getId());
        }
    }

    /**
     * Called on the main thread from onPostExecute for modes 0, 1 and 3. Modes 0 and 1 ask the
     * adapter's listener to reload its task list, and a NullPointerException or
     * IllegalStateException from that call is printed and swallowed.
     */
    public final void onUpdatesComplete() {
        switch (this.mode) {
            case 0:
                try {
                    ((CategoryFilterAdapter) this.target).listener.updateTaskList();
                    return;
                } catch (NullPointerException | IllegalStateException e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                try {
                    ((CategoryMasterTaskFilterAdapter) this.target).listener.updateTaskList();
                    return;
                } catch (NullPointerException | IllegalStateException e) {
                    e.printStackTrace();
                    return;
                }
            // Mode 3 reaches this branch. When an activity is present, it starts the
            // counts-and-usage service for all categories, clears restoringDefault and shows a
            // short confirmation snackbar. Without an activity, nothing happens.
            default:
                try {
                    if (((MasterTaskListFragment) this.target).activity != null) {
                        UpdateCategoryCountsAndUsageService.startActionAll(((MasterTaskListFragment) this.target).activity);
                        ((MasterTaskListFragment) this.target).restoringDefault = false;
                        String message = ((MasterTaskListFragment) this.target).activity.getString(R.string.default_master_list_restored);
                        Snackbar.make(((MasterTaskListFragment) this.target).coordinatorView, message, Snackbar.LENGTH_SHORT).show();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public final Object doInBackground(Object... params) {
        // Only mode 2 uses sortOrder, numbering categories in list order: for A, B, C it gives 0,
        // 1, 2.
        int sortOrder = 0;
        switch (this.mode) {
            case 0:
                updateCategories((Category[]) params);
                return null;
            case 1:
                updateCategories((Category[]) params);
                return null;
            case 2:
                // The loop walks a copy taken when it starts, so changes made to the fragment's
                // list during the loop do not affect it.
                for (Category category : new ArrayList<Category>(((CategoryListFragment) this.target).categories)) {
                    category.setSortOrder(sortOrder);
                    FragmentActivity activity = ((CategoryListFragment) this.target).activity;
                    ((CategoryListFragment) this.target).categoryService.updateCategory(activity, category, category.getId());
                    sortOrder++;
                }
                return null;
            // Mode 3 deletes all template tasks, then deletes all tasks using params[0], which
            // must be a String, and then initialises the master list.
            default:
                ((MasterTaskListFragment) this.target).masterTaskService.deleteAllTemplateTasks(((MasterTaskListFragment) this.target).activity);
                ((MasterTaskListFragment) this.target).masterTaskService.deleteAllTasks(((MasterTaskListFragment) this.target).activity, (String) params[0]);
                ((MasterTaskListFragment) this.target).masterTaskSetupService.initialiseMasterList(((MasterTaskListFragment) this.target).activity);
                return null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // Mode 2 has no completion step and falls to the default, which only calls the base
        // method.
        switch (this.mode) {
            case 0:
                onUpdatesComplete();
                return;
            case 1:
                onUpdatesComplete();
                return;
            case 3:
                onUpdatesComplete();
                return;
            default:
                super.onPostExecute(result);
        }
    }

    @Override
    public final void onPreExecute() {
        // In mode 3, an indefinite please-wait snackbar is shown before the background work
        // starts.
        switch (this.mode) {
            case 3:
                super.onPreExecute();
                Snackbar.make(((MasterTaskListFragment) this.target).coordinatorView, ((MasterTaskListFragment) this.target).getString(R.string.please_wait), Snackbar.LENGTH_INDEFINITE).show();
                return;
            default:
                super.onPreExecute();
        }
    }
}
