package com.zaltevik.runmylife.service;

import android.content.Context;
import android.net.Uri;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import java.util.ArrayList;
import java.util.HashSet;

public class CategoryServiceImpl {

    private final CategoryDaoImpl categoryDao;

    public CategoryServiceImpl() {
        this.categoryDao = new CategoryDaoImpl();
    }

    public final int getCategoryId(Context mContext, String category_name) {
        return categoryDao.getCategoryIdByName(mContext, category_name);
    }

    /**
     * Clear filters for task list
     * @param mContext current context
     */
    public void clearFilters(Context mContext) {
        categoryDao.clearFilters(mContext);
    }

    /**
     * Clear filters for master list
     * @param mContext current context
     */
    public void clearMasterListFilters(Context mContext) {
        categoryDao.clearMasterListFilters(mContext);
    }

    /**
     * The category name is prefixed only when present, giving for example "Work - " followed by
     * the confirm text.
     */
    public String confirmDeleteCategoryMessage(Context mContext, Category category) {
        String message = "";
        if (category != null && category.getName() != null) {
            message = message + category.getName() + " - ";
        }
        message = message + mContext.getString(R.string.action_confirm_delete);
        return message;
    }

    /**
     * Delete a category
     * @param mContext current context
     * @param category_id requested category
     */
    public void deleteCategory(Context mContext, int category_id) {
        categoryDao.deleteCategory(mContext, category_id);
    }

    public ArrayList<Category> getCategories(Context mContext, String selection,
                                             String sortOrder) {
        return categoryDao.getCategories(mContext,selection,sortOrder);
    }

    /**
     * Get by category_id
     * @param mContext current context
     * @param category_id category_id to get
     * @return Category
     */
    public Category getCategory(Context mContext, int category_id) {
        return categoryDao.getCategory(mContext,category_id);
    }

    /**
     * Return filters as SQL string for SQLite database
     * @return SQL string
     */
    public String getCategoryFilter(Context mContext, String filter_name, Integer filter_id) {
        // The result is either empty or a fragment starting with " and ", so callers can append it
        // straight to an existing WHERE clause. For example, selected ids 3 and 7 give " and
        // category_id in (3, 7)".
        String category_filter = "";
        if (categoryDao.isFiltered(mContext,filter_name, filter_id)) {
            String column_name = "category_id";
            ArrayList<Category> categories = categoryDao.getSelectedFilters(mContext,filter_name, filter_id);
            // When filtering is on but no categories are selected, no clause is added and the
            // empty string is what gets saved.
            if (!categories.isEmpty()) {
                category_filter = category_filter + " and " + column_name + " in (";
                for (int x = 0; x < categories.size(); x++) {
                    category_filter = category_filter + categories.get(x).getId().toString();
                    // A comma goes between ids and the closing bracket after the last one, so a
                    // single id 5 gives " in (5)".
                    if (x != categories.size() - 1) {
                        category_filter = category_filter + ", ";
                    } else {
                        category_filter = category_filter + ")";
                    }
                }
            }
        }
        /* save filter setting */
        UtilPreferenceService.setStringPreferences(mContext, "category_filter", category_filter);
        return category_filter;
    }

    public int getFirstCategoryId(Context mContext) {
        return categoryDao.getFirstCategoryId(mContext);
    }

    public int getNextSortOrder(Context mContext) {
        return categoryDao.getNextSortOrder(mContext);
    }

    /**
     * Insert a new category
     * @param category Category
     * @param mContext current context
     * @return Uri
     */
    public Uri insertNewCategory(Context mContext, Category category) {
        return categoryDao.insertNewCategory(mContext, category);
    }

    public boolean isFiltered(Context mContext, String filter_name, Integer filter_id) {
        return categoryDao.isFiltered(mContext, filter_name, filter_id);
    }

    /* reset filters for all categories to false */
    public void resetFilters(Context mContext) {
        categoryDao.resetFilters(mContext);
    }

    /* reset filters for all categories to false */
    public void resetMasterListFilters(Context mContext) {
        categoryDao.resetMasterListFilters(mContext);
    }

    public int restoreCategories(Context mContext, ArrayList<Category> categories) {
        return categoryDao.restoreCategories(mContext,categories);
    }

    /**
     * Update a category
     * @param category Category
     * @param category_id update a category by id
     * @param mContext current context
     */
    public int updateCategory(Context mContext, Category category, int category_id) {
        return categoryDao.updateCategory(mContext, category, category_id);
    }

    /**
     * Ids of 0 or below, and ids with no category row, are ignored. A null category is reloaded by
     * id. Counts are written only
     * when something differs. A task count change rewrites all three counts. Otherwise a master
     * count change rewrites the master and finished counts. Otherwise only a finished count change
     * is written.
     */
    public void updateCategoryTaskCountsAndUsage(Context mContext, int category_id, Category category) {
        if (category_id > 0){
            if (category == null) {
                category = categoryDao.getCategory(mContext, category_id);
            }
            if (category == null) return;
            TaskServiceImpl taskService = new TaskServiceImpl();
            MasterTaskServiceImpl masterTaskService = new MasterTaskServiceImpl();
            int task_count = taskService.getCategoryTaskCount(mContext, category_id, 0);
            int master_task_count = masterTaskService.getTaskCountByCategory(mContext,category_id);
            int completed_task_count = taskService.getCategoryTaskCount(mContext,category_id,1);

            /* check task count */
            if (category.getTaskCount() != task_count) {
                category.setTaskCount(task_count);
                category.setMasterTaskCount(master_task_count);
                category.setFinishedTaskCount(completed_task_count);
                updateCategory(mContext, category, category_id);
            } else {/* everything else is done in updateCategoryUsage */
                if (category.getMasterTaskCount() != master_task_count) {
                    category.setMasterTaskCount(master_task_count);
                    category.setFinishedTaskCount(completed_task_count);
                    updateCategory(mContext, category, category_id);
                } else if (category.getFinishedTaskCount() != completed_task_count) {
                    category.setFinishedTaskCount(completed_task_count);
                    updateCategory(mContext, category, category_id);
                }
            }
            // updateCategoryUsage reads the category again from the DAO, so it must run after the
            // writes above to see the new counts. It runs even when nothing changed.
            updateCategoryUsage(mContext, category_id);
        }
    }

    /**
     * Update category usage in tasks and master task lists
     * @param mContext current context
     * @param category_id category to update
     */
    public Category updateCategoryUsage(Context mContext, int category_id) {
        // Returns null for ids of 0 or below. Otherwise it returns whatever the lookup gave,
        // unchanged when the category or its name is null.
        if (category_id > 0) {
            boolean updated = false;
            Category category = categoryDao.getCategory(mContext, category_id);
            if (category != null && category.getName() != null) {
                boolean premium_features = UtilPreferenceService.hasPremiumFeatures(mContext);
                UtilPreferenceService.hasFreePremiumFeatures(mContext);
                // With premium features, usage follows the stored counts. Both counts above 0 give
                // BOTH, only tasks give TASKS_ONLY, only master list tasks give MASTER_LIST_ONLY,
                // and neither gives NONE. The task and master list selection flags are set to
                // match. A null use is never changed.
                if (premium_features) {
                    int task_count = category.getTaskCount();
                    int master_task_count = category.getMasterTaskCount();

                    /* category is being used by tasks and master list tasks */
                    if (task_count > 0 && master_task_count > 0) {
                        if (category.getUse() != null && !category.getUse().equals(Category.CATEGORY_USE_BOTH)) {
                            category.setUse(Category.CATEGORY_USE_BOTH);
                            category.setSelected(true);
                            category.setMasterListSelected(true);
                            updated = true;
                        }
                    }/* only being used by tasks */
                    else if (task_count > 0 && master_task_count == 0) {
                        if (category.getUse() != null && !category.getUse().equals(Category.CATEGORY_USE_TASKS_ONLY)) {
                            category.setUse(Category.CATEGORY_USE_TASKS_ONLY);
                            category.setSelected(true);
                            category.setMasterListSelected(false);
                            updated = true;
                        }
                    }/* only being used by master list tasks */
                    else if (task_count == 0 && master_task_count > 0) {
                        if (category.getUse() != null && !category.getUse().equals(Category.CATEGORY_USE_MASTER_LIST_ONLY)) {
                            category.setUse(Category.CATEGORY_USE_MASTER_LIST_ONLY);
                            category.setSelected(false);
                            category.setMasterListSelected(true);
                            updated = true;
                        }
                    }/* category is not being used by any tasks or master list tasks */
                    else if (category.getUse() != null && !category.getUse().equals(Category.CATEGORY_USE_NONE)) {
                        category.setUse(Category.CATEGORY_USE_NONE);
                        category.setSelected(false);
                        category.setMasterListSelected(false);
                        updated = true;
                    }
                }/* only being used by tasks - free version */
                else {
                    if (category.getUse() != null && !category.getUse().equals(Category.CATEGORY_USE_TASKS_ONLY)) {
                        category.setUse(Category.CATEGORY_USE_TASKS_ONLY);
                        category.setSelected(true);
                        category.setMasterListSelected(false);
                        updated = true;
                    }
                }
                // The database is written only when the use value actually changed.
                if (updated) {
                    categoryDao.updateCategory(mContext, category, category_id);
                }
            }
            return category;
        } else {
            return null;
        }
    }

    /* update usage for all categories */
    public void updateCategoryUsageAll(Context mContext) {
        // A null id set means there is nothing to update.
        CategoryDaoImpl categoryDao = new CategoryDaoImpl();
        HashSet<Integer> category_ids = categoryDao.getCategoryIds(mContext);
        if (category_ids != null) {
            for (Integer category_id : category_ids) {
                updateCategoryUsage(mContext, category_id);
            }
        }
    }

    /* update usage counts for categories from master tasks master list tasks */
    public void updateCategoryUsageMasterTasks(Context mContext, ArrayList<MasterTask> master_tasks) {
        // The set removes duplicate category ids, so each category is recounted once even when
        // many tasks share it.
        HashSet<Integer> category_ids = new HashSet<>();
        for (MasterTask task : master_tasks) {
            category_ids.add(task.getCategoryId());
        }
        for (Integer category_id : category_ids) {
            updateCategoryTaskCountsAndUsage(mContext, category_id,null);
        }
    }

    public ArrayList<Category> getCategories(Context mContext) {
        return categoryDao.getCategories(mContext);
    }

    /**
     * With premium features the default categories serve both tasks and the master list, and any
     * other category serves tasks only. Missing defaults are added first. Runs once: it clears
     * prefs_missing_categories.
     */
    public void upgradeCategories(Context mContext) {
        categoryDao.insertInitialCategories(mContext);
        int[] names = {R.string.bills, R.string.groceries, R.string.shopping, R.string.pets, R.string.house, R.string.chores,
                R.string.movies, R.string.books, R.string.restaurants, R.string.bucket_list, R.string.me, R.string.medication,
                R.string.car, R.string.work, R.string.study, R.string.school, R.string.sports};
        ArrayList<Category> finalCategories = new ArrayList<>();
        for (int name : names) {
            finalCategories.add(categoryDao.getCategory(mContext, categoryDao.getCategoryIdByName(mContext, mContext.getString(name))));
        }
        categoryDao.upgradeCategories(mContext, finalCategories);
        UtilPreferenceService.setBooleanPreferences(mContext, "prefs_missing_categories", false);
    }

}
