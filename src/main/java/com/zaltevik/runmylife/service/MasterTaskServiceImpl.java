/*
 * Adds a service layer over the master task DAO. Most methods forward to it, building the SQL
 * selection strings and arguments here. Deletions capture the category first and afterwards ask
 * CategoryServiceImpl to recompute that category's counts and usage. restoreTasks rebuilds the
 * master list from a backup. It maps each task's old category id to a new one through the category
 * map, falls back to a name lookup, and clears the map once anything has been inserted.
 */
package com.zaltevik.runmylife.service;

import android.content.Context;
import android.net.Uri;

import com.zaltevik.runmylife.dao.CategoryMapDaoImpl;
import com.zaltevik.runmylife.dao.MasterTaskDaoImpl;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.data.MasterTaskGroup;

import java.util.ArrayList;

public class MasterTaskServiceImpl {

    private final MasterTaskDaoImpl masterTaskDao;
    private final CategoryServiceImpl categoryService;

    public MasterTaskServiceImpl() {
        this.masterTaskDao = new MasterTaskDaoImpl();
        this.categoryService = new CategoryServiceImpl();
    }

    public void addCategoryId(Context mContext, String old_category_name) {
        masterTaskDao.addCategoryId(mContext, old_category_name, "category_name=?");
    }

    public int deleteAllTasks(Context mContext, String category_filter) {
        return masterTaskDao.deleteAllTasks(mContext, category_filter);
    }

    public void deleteAllTemplateTasks(Context mContext) {
        masterTaskDao.deleteAllTemplateTasks(mContext);
    }

    public void deleteMasterTask(Context mContext, MasterTask task) {
        // The category id is read before the delete so the right category's counts can be
        // recomputed afterwards.
        int category_id = task.getCategoryId();
        masterTaskDao.deleteMasterTask(mContext, task, task.getId());
        categoryService.updateCategoryTaskCountsAndUsage(mContext, category_id, null);
    }

    public void deleteTasksByCategoryId(Context mContext, int category_id, String time) {
        // The id is passed as a bound argument instead of being joined into the SQL text.
        String selection = "category_id" + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(category_id)};
        masterTaskDao.deleteTask(mContext, selection, selectionArgs);
        masterTaskDao.setDeletedByCategoryId(mContext, time);
        categoryService.updateCategoryTaskCountsAndUsage(mContext, category_id, null);
    }

    public ArrayList<MasterTaskGroup> getMasterTaskGroups(Context mContext) {
        // Only tasks not marked deleted are grouped, ordered by category name and then by task
        // name.
        String selection = "task_deleted" + " = 0";
        String sortOrder = "category_name" + ", " + "task_name";
        return masterTaskDao.getMasterTaskGroups(mContext,selection, sortOrder);
    }

    public MasterTask getTask(Context mContext, int master_task_id) {
        return masterTaskDao.getTask(mContext,master_task_id);
    }

    public int getTaskCount(Context mContext, String category_filter) {
        return masterTaskDao.getTaskCount(mContext,category_filter,null);
    }

    /**
     * CategoryServiceImpl compares this count against the stored master count to decide whether to
     * rewrite the category.
     */
    public int getTaskCountByCategory(Context mContext, int category_id) {
        String selection = "category_id" + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(category_id)};
        return masterTaskDao.getTaskCount(mContext,selection,selectionArgs);
    }

    public void hideMasterTask(Context mContext, MasterTask task) {
        masterTaskDao.hideMasterTask(mContext,task, task.getId());
    }

    public Uri insertNewMasterTask(Context mContext, MasterTask task) {
        return masterTaskDao.insertNewMasterTask(mContext,task);
    }

    /**
     * Remove a category_id from the master task list
     * @param mContext current context
     * @param category_id category to remove
     */
    public void removeCategoryId(Context mContext, Integer category_id) {
        // The id is concatenated into the selection, and a null id throws NullPointerException at
        // toString.
        masterTaskDao.removeCategoryId(mContext,category_id,"category_id" + " = " + category_id.toString());
    }

    public void restoreDeletedTaskWithSameName(Context mContext, int task_id) {
        masterTaskDao.restoreDeletedTaskWithSameName(mContext,task_id);
    }

    /**
     * Returns how many tasks were inserted. A null or empty list returns 0 and leaves existing
     * rows alone, because the delete happens inside the guard.
     */
    public int restoreTasks(Context mContext, ArrayList<MasterTask> tasks) {
        int task_added_total = 0;

        if (tasks != null && !tasks.isEmpty()) {

            deleteAllTasks(mContext, null);
            CategoryMapDaoImpl categoryMapDao = new CategoryMapDaoImpl();
            for (MasterTask task : tasks) {
                Integer category_id = null;
                try {
                    // -1 is kept without a map lookup. Any other id is translated to its new id,
                    // and a failing lookup is logged and leaves the id null.
                    if (task.getCategoryId() == -1) {
                        category_id = -1;
                    } else {
                        category_id = categoryMapDao.getNewId(mContext, task.getCategoryId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Null or -1 falls back to finding the category by name. For example, if "Bills"
                // exists as id 3 the task gets 3, and if no category has that name it gets 0.
                if (category_id == null || category_id == -1) {
                    /* no mapped id - look up the category by name */
                    category_id = categoryService.getCategoryId(mContext, task.getCategoryName());
                    if (category_id == -1) {
                        category_id = 0;
                    }
                }
                task.setCategoryId(category_id);
                int id = task.getId();
                Uri uri = insertNewMasterTask(mContext, task);
                // The new row id is parsed from the second path segment of the insert Uri, and
                // each parsed insert adds one to the total.
                Integer uri_task_id = Integer.valueOf(uri.getPathSegments().get(1));
                if (uri_task_id != null) {
                    task_added_total = task_added_total + 1;
                }
            }
            // The category map is cleared only when at least one task was inserted.
            if (task_added_total != 0) {
                categoryMapDao.deleteCategoryMaps(mContext);
            }
        }
        return task_added_total;
    }

    public void showMasterTask(Context mContext, MasterTask task) {
        masterTaskDao.showMasterTask(mContext,task, task.getId());
    }

    /**
     * Check to see if a task exists with the same name and is_deleted status for a category
     * @param mContext Context
     * @param taskName task name
     * @param category_id category
     * @param is_deleted deleted
     * @return if task already exists
     */
    public int taskExistsWithSameNameSameCategory(Context mContext, String taskName,
                                                  String category_id, boolean is_deleted) {
        // There are three placeholders, bound in order to the task name, the category id and the
        // deleted flag.
        String selection = "task_name" + "=? and " + "category_id" + "=? and " + "task_deleted"
                + "=?";
        String deletedArg = "0";
        // The boolean is converted to "1" or "0" to match the stored column value.
        if (is_deleted) { deletedArg = "1"; }
        return masterTaskDao.taskExistsWithSameNameSameCategory(mContext, taskName,
                category_id, selection, deletedArg);
    }

    public void updateCategoryName(Context mContext, String old_category_name, String new_category_name) {
        // Rows are matched on the old category name as a bound argument.
        masterTaskDao.updateCategoryName(mContext,old_category_name,new_category_name,"category_name=?");
    }

    public void updateMasterTask(Context mContext, MasterTask task, int master_task_id) {
        masterTaskDao.updateMasterTask(mContext, task, master_task_id);
    }

}
