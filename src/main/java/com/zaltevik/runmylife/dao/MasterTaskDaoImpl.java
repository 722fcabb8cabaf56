/*
 * Reads and writes master-list task rows through a ContentResolver, mostly at the provider's
 * master list URI, with template rows reached through its template URI for deletes, counts,
 * inserts and soft deletes. Rows become MasterTask objects as a flat list, as groups split
 * wherever the category name changes, or one at a time by appended id. toContentValues is the
 * shared write mapping for inserts and updates, and hide, show and restore all go through
 * updateMasterTask after setting the deleted flag. insertTasksFromMasterList turns selected master
 * tasks into Task rows, reusing a task of the same name in the same category when one exists and
 * creating a missing category on the way.
 */
package com.zaltevik.runmylife.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.data.MasterTaskGroup;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import java.util.ArrayList;

public class MasterTaskDaoImpl {

    /**
     * Used to turn category names into ids and to create categories that are missing when tasks
     * are built from the master list.
     */
    public final CategoryDaoImpl categoryDao = new CategoryDaoImpl();
    public final UtilDateService dateService = new UtilDateService();
    public final Uri contentUri;
    /**
     * Every read below looks columns up by name, so this array only sets which columns the query
     * returns, not where each value is read from.
     */
    public final String[] masterTaskColumns;
    public final TaskServiceImpl taskService = new TaskServiceImpl();

    public MasterTaskDaoImpl() {
        this.contentUri = RunMyLifeContentProvider.tasksMasterListUri;
        this.masterTaskColumns = new String[]{
                "_id",
                "task_name",
                "task_repeat_number",
                "task_repeat_frequency",
                "category_name",
                "category_id",
                "task_deleted",
                "task_id"
        };
    }

    /**
     * Leaves out _id, so an insert lets the provider assign the row id and an update keeps the id
     * given in its URI; task_id carries the master task id that links to a template row.
     */
    public static ContentValues toContentValues(MasterTask masterTask) {
        ContentValues values = new ContentValues();
        values.put("task_name", masterTask.getName());
        values.put("task_repeat_number", masterTask.getRepeatNumber());
        values.put("task_repeat_frequency", masterTask.getRepeatFrequency());
        values.put("category_name", masterTask.getCategoryName());
        values.put("category_id", masterTask.getCategoryId());
        values.put("task_deleted", masterTask.getDeleted());
        values.put("task_id", masterTask.getMasterTaskId());
        return values;
    }

    /**
     * restrictions must hold one placeholder, which is bound to categoryName. The update only runs
     * when the looked-up id is above 0, so a category that cannot be found leaves every row
     * unchanged.
     */
    public void addCategoryId(Context context, String categoryName, String restrictions) {
        ContentResolver cr = context.getContentResolver();
        Integer id = categoryDao.getCategoryIdByName(context, categoryName);
        if (id > 0) {
            ContentValues categoryIdValue = new ContentValues();
            categoryIdValue.put("category_id", id);
            cr.update(contentUri, categoryIdValue, restrictions, new String[]{categoryName});
        }
    }

    /**
     * whereClause is passed with no arguments, so it must hold literal values; the result is the
     * number of rows deleted as reported by the resolver.
     */
    public int deleteAllTasks(Context context, String whereClause) {
        ContentResolver cr = context.getContentResolver();
        return cr.delete(contentUri, whereClause, null);
    }

    /**
     * Passes no selection, so the provider alone decides which template rows go.
     */
    public void deleteAllTemplateTasks(Context context) {
        ContentResolver cr = context.getContentResolver();
        cr.delete(RunMyLifeContentProvider.tasksMasterListTemplateUri, null, null);
    }

    /**
     * Two steps with different targets: if the task links to a template row (master task id other
     * than -1), that template row is only flagged deleted and kept; the master list row at id is
     * then always removed.
     */
    public void deleteMasterTask(Context context, MasterTask mt, Integer id) {
        ContentResolver cr = context.getContentResolver();
        int masterTaskId = mt.getMasterTaskId();
        if (masterTaskId != -1) {
            Uri whereUri = ContentUris.withAppendedId(RunMyLifeContentProvider.tasksMasterListTemplateUri, masterTaskId);
            ContentValues masterTaskValues = new ContentValues();
            masterTaskValues.put("task_deleted", 1);
            cr.update(whereUri, masterTaskValues, null, null);
        }
        Uri whereUri = ContentUris.withAppendedId(contentUri, id);
        context.getContentResolver().delete(whereUri, null, null);
    }

    public int deleteTask(Context context, String whereClause, String[] whereArgs) {
        ContentResolver cr = context.getContentResolver();
        return cr.delete(contentUri, whereClause, whereArgs);
    }

    /**
     * Grouping only works when sortOrder keeps rows of one category together. For category names
     * A, A, B, the first row sets the header A, the third row differs, so group A with two tasks
     * is added and group B begins; B is added after the loop.
     */
    public ArrayList<MasterTaskGroup> getMasterTaskGroups(Context context, String whereClause, String sortOrder) {

        // This first group has no header until the first row sets it, which the check after the
        // loop depends on.
        MasterTaskGroup masterTaskGroup = new MasterTaskGroup();
        ArrayList<MasterTaskGroup> masterTaskGroups = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(contentUri, masterTaskColumns, whereClause, null, sortOrder);
        if (cursor != null) {
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            int taskNameColumn = cursor.getColumnIndexOrThrow("task_name");
            int taskNumberColumn = cursor.getColumnIndexOrThrow("task_repeat_number");
            int taskFrequencyColumn = cursor.getColumnIndexOrThrow("task_repeat_frequency");
            int categoryNameColumn = cursor.getColumnIndexOrThrow("category_name");
            int categoryIdColumn = cursor.getColumnIndexOrThrow("category_id");
            int deletedColumn = cursor.getColumnIndexOrThrow("task_deleted");
            int masterTaskIdColumn = cursor.getColumnIndexOrThrow("task_id");
            String currentGroup = null;
            if (cursor.moveToFirst()) {
                do {
                    MasterTask masterTask = new MasterTask(cursor.getInt(idColumn),
                            cursor.getString(taskNameColumn),
                            cursor.getInt(taskNumberColumn),
                            cursor.getString(taskFrequencyColumn),
                            cursor.getString(categoryNameColumn),
                            cursor.getInt(categoryIdColumn),
                            cursor.getInt(deletedColumn),
                            cursor.getInt(masterTaskIdColumn));
                    String newGroup = masterTask.getCategoryName();
                    // Only the first row reaches this branch; it names the group created before
                    // the loop instead of starting a new one.
                    if (currentGroup == null) {
                        currentGroup = newGroup;
                        masterTaskGroup.setGroupHeader(currentGroup);
                    }
                    // Rows are sorted by category, so a new category name starts a new group
                    if (!currentGroup.equals(newGroup)) {
                        currentGroup = newGroup;
                        masterTaskGroups.add(masterTaskGroup);
                        masterTaskGroup = new MasterTaskGroup(currentGroup);
                    }
                    masterTaskGroup.getMasterTasks().add(masterTask);
                } while (cursor.moveToNext());
            }
            // With no rows the first group never gets a header, so no empty group is returned.
            if (masterTaskGroup.getGroupHeader() != null) {
                masterTaskGroups.add(masterTaskGroup);
            }
            // The cursor is closed only when it is not null; a null cursor returns an empty list.
            cursor.close();
        }
        return masterTaskGroups;
    }

    /**
     * Same mapping as getMasterTaskGroups but without grouping; rows keep the cursor's order and
     * whereClause is used with no arguments.
     */
    public ArrayList<MasterTask> getMasterTasks(Context context, String whereClause, String sortOrder) {
        ArrayList<MasterTask> masterTasks = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(contentUri, masterTaskColumns, whereClause, null, sortOrder);
        if (cursor != null) {
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            int taskNameColumn = cursor.getColumnIndexOrThrow("task_name");
            int taskNumberColumn = cursor.getColumnIndexOrThrow("task_repeat_number");
            int taskFrequencyColumn = cursor.getColumnIndexOrThrow("task_repeat_frequency");
            int categoryNameColumn = cursor.getColumnIndexOrThrow("category_name");
            int categoryIdColumn = cursor.getColumnIndexOrThrow("category_id");
            int deletedColumn = cursor.getColumnIndexOrThrow("task_deleted");
            int masterTaskIdColumn = cursor.getColumnIndexOrThrow("task_id");
            if (cursor.moveToFirst()) {
                do {
                    MasterTask masterTask = new MasterTask(cursor.getInt(idColumn),
                            cursor.getString(taskNameColumn),
                            cursor.getInt(taskNumberColumn),
                            cursor.getString(taskFrequencyColumn),
                            cursor.getString(categoryNameColumn),
                            cursor.getInt(categoryIdColumn),
                            cursor.getInt(deletedColumn),
                            cursor.getInt(masterTaskIdColumn));
                    masterTasks.add(masterTask);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return masterTasks;
    }

    /**
     * Runs one query per id and keeps the order of selectedTasks; an id with no row still adds the
     * blank MasterTask that getTask returns.
     */
    public ArrayList<MasterTask> getMasterTasksFromIds(Context context, ArrayList<Integer> selectedTasks) {
        ArrayList<MasterTask> masterTasks = new ArrayList<>();
        for (Integer id : selectedTasks) {
            masterTasks.add(getTask(context, id));
        }
        return masterTasks;
    }

    /**
     * Never returns null: when no row matches, the new MasterTask is returned with the fields its
     * no-argument constructor gives, so callers cannot detect a miss by a null check.
     */
    public MasterTask getTask(Context context, int id) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(contentUri, id);
        Cursor cursor = cr.query(uri, masterTaskColumns, null, null, null);
        MasterTask task = new MasterTask();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                task.setName(cursor.getString(cursor.getColumnIndex("task_name")));
                task.setRepeatNumber(cursor.getInt(cursor.getColumnIndex("task_repeat_number")));
                task.setRepeatFrequency(cursor.getString(cursor.getColumnIndex("task_repeat_frequency")));
                task.setCategoryName(cursor.getString(cursor.getColumnIndexOrThrow("category_name")));
                task.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));
                task.setDeleted(Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("task_deleted"))));
                task.setMasterTaskId(cursor.getInt(cursor.getColumnIndexOrThrow("task_id")));
            }
            cursor.close();
        }
        return task;
    }

    /**
     * Asks the provider for count(*) and reads the first column of the first row. The result stays
     * 0 when the cursor is null, has no rows or has no columns; selectionArgs fill the
     * placeholders in where.
     */
    public int getTaskCount(Context context, String where, String[] selectionArgs) {
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{"count(*)"};
        int count = 0;
        Cursor cursor = cr.query(contentUri, projection, where, selectionArgs, null);
        if (cursor != null) {
            // The result of moveToFirst is not used; the getCount check below is what guards the
            // read.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                if (cursor.getColumnCount() > 0) {
                    count = cursor.getInt(0);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Same counting as getTaskCount, but against the template URI and with where used without
     * arguments.
     */
    public int getTaskTemplateCount(Context context, String where) {
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{"count(*)"};
        int count = 0;
        Cursor cursor = cr.query(RunMyLifeContentProvider.tasksMasterListTemplateUri, projection, where, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                if (cursor.getColumnCount() > 0) {
                    count = cursor.getInt(0);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Writes every mapped field, not only the flag, so any other changes already made to
     * masterTask are saved too.
     */
    public void hideMasterTask(Context context, MasterTask masterTask, Integer id) {
        masterTask.setDeleted(true);
        updateMasterTask(context, masterTask, id);
    }

    /**
     * Returns the URI of the new row as given by the resolver, from which ContentUris.parseId
     * gives the new id.
     */
    public Uri insertNewMasterTask(Context context, MasterTask mt) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = toContentValues(mt);
        return cr.insert(contentUri, values);
    }

    /**
     * Copies _id from mt, so the template row takes the same id as the master task; category id,
     * deleted flag and task_id are not written here.
     */
    public void insertNewMasterTaskTemplate(Context context, MasterTask mt) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_id", mt.getId());
        values.put("task_name", mt.getName());
        values.put("task_repeat_number", mt.getRepeatNumber());
        values.put("task_repeat_frequency", mt.getRepeatFrequency());
        values.put("category_name", mt.getCategoryName());
        cr.insert(RunMyLifeContentProvider.tasksMasterListTemplateUri, values);
    }

    /**
     * For each selected master task, either reopens an existing task of the same name in its
     * category or inserts a new Task, creating the category first when its id lookup gives -1.
     */
    public void insertTasksFromMasterList(Context context, ArrayList<MasterTask> selectedTemplateTasks, String today) {
        TaskDaoImpl tasksDao = new TaskDaoImpl();
        // One date, taken once, is the start date of every task created in this call.
        if (today == null) {
            today = dateService.getCurrentDate();
        }
        for (MasterTask selectedTemplateTask : selectedTemplateTasks) {
            // Entries without a name are skipped entirely.
            if (selectedTemplateTask.getName() != null) {
                String categoryName = selectedTemplateTask.getCategoryName();
                int categoryId = categoryDao.getCategoryIdByName(context, categoryName);
                int existingTaskId = 0;
                // A missing category (-1) skips the lookup, so existingTaskId stays 0 and a new task
                // is created.
                if (categoryId != -1) {
                    existingTaskId = taskService.findTaskWithSameName(context, selectedTemplateTask.getName(), String.valueOf(categoryId), true);
                }
                // A match is reopened by clearing its finished state; its dates and repeat
                // settings are left as they are.
                if (existingTaskId > 0) {
                    Task task = taskService.getTask(context, existingTaskId);
                    task.setFinished(false);
                    tasksDao.updateTask(context, task, existingTaskId);
                } else {
                    Integer repeatNumber = selectedTemplateTask.getRepeatNumber();
                    String repeatFrequency = selectedTemplateTask.getRepeatFrequency();
                    String nextDate = today;
                    // A repeat number of 0 gives no next date; for example 0 leaves nextDate null
                    // while 2 keeps nextDate equal to today.
                    if (repeatNumber == 0) {
                        nextDate = null;
                    }
                    String repeatText = TaskServiceImpl.getRepeatText(context, repeatNumber, repeatFrequency, today, false);
                    String taskType = UtilPreferenceService.getRepeatTypePreference(context, repeatFrequency);
                    if (categoryId == -1) {
                        // The category is missing, so create it with a code matching its name
                        String categoryCode;
                        switch (categoryName) {
                            case "Bills To Pay":
                                categoryCode = context.getString(R.string.bills_code);
                                break;
                            case "School":
                                categoryCode = context.getString(R.string.school_code);
                                break;
                            case "Sports":
                                categoryCode = context.getString(R.string.sports_code);
                                break;
                            case "Restaurants":
                                categoryCode = context.getString(R.string.restaurants_code);
                                break;
                            case "Medication":
                                categoryCode = context.getString(R.string.medication_code);
                                break;
                            case "Shopping":
                                categoryCode = context.getString(R.string.shopping_code);
                                break;
                            case "Groceries":
                                categoryCode = context.getString(R.string.groceries_code);
                                break;
                            case "Me":
                                categoryCode = context.getString(R.string.me_code);
                                break;
                            case "Car":
                                categoryCode = context.getString(R.string.car_code);
                                break;
                            case "Pets":
                                categoryCode = context.getString(R.string.pets_code);
                                break;
                            case "Work":
                                categoryCode = context.getString(R.string.work_code);
                                break;
                            case "House":
                                categoryCode = context.getString(R.string.house_code);
                                break;
                            case "Study":
                                categoryCode = context.getString(R.string.study_code);
                                break;
                            case "Books To Read":
                                categoryCode = context.getString(R.string.books_code);
                                break;
                            case "Movies To See":
                                categoryCode = context.getString(R.string.movies_code);
                                break;
                            case "Bucket List":
                                categoryCode = context.getString(R.string.bucket_list_code);
                                break;
                            case "Chores":
                                categoryCode = context.getString(R.string.chores_code);
                                break;
                            default:
                                // For a name not listed above, the code is the first character of
                                // the name, so "Garden" gets "G".
                                categoryCode = categoryName.substring(0, 1);
                                break;
                        }
                        // The new category gets a fixed colour, the next free sort order and the
                        // master-list-only usage, and its id is taken from the returned URI so the
                        // task below can refer to it.
                        Uri categoryUri = categoryDao.insertNewCategory(context, new Category(selectedTemplateTask.getCategoryName(), "#ffA5D6A7", categoryCode, categoryDao.getNextSortOrder(context), 1, 1, Category.CATEGORY_USE_MASTER_LIST_ONLY));
                        categoryId = (int) ContentUris.parseId(categoryUri);
                    }
                    // The last date starts as "Never", and the master list id is the selected
                    // task's _id, which ties the new task to its master row.
                    Task task = new Task(selectedTemplateTask.getName(), today, nextDate, "Never", repeatNumber, repeatFrequency, repeatText, taskType, categoryId, 0, selectedTemplateTask.getId());
                    // The id exists only after the insert, so the task is inserted first and then
                    // updated to make the new id its own id, parent task id and history task id.
                    int newId = taskService.insertTask(context, task);
                    task.setId(newId);
                    task.setParentTaskId(newId);
                    task.setHistoryTaskId(newId);
                    taskService.updateTask(context, task, newId);
                }
            }
        }
    }

    /**
     * Sets category_id to -1 on the rows chosen by whereClause, which is the whole selection,
     * with no arguments.
     */
    public void removeCategoryId(Context context, Integer categoryId, String whereClause) {
        ContentResolver cr = context.getContentResolver();
        ContentValues categoryIdValue = new ContentValues();
        categoryIdValue.put("category_id", -1);
        cr.update(contentUri, categoryIdValue, whereClause, null);
    }

    /**
     * Loads the row by id, clears its deleted flag and writes all fields back to the row whose _id
     * was read; a missing row leaves a blank task to be written.
     */
    public void restoreDeletedTaskWithSameName(Context context, int id) {
        MasterTask mt = getTask(context, id);
        mt.setDeleted(false);
        updateMasterTask(context, mt, mt.getId());
    }

    /**
     * Flags every template row whose category_name equals the given text as deleted; a null
     * argument returns before any query runs.
     */
    public void setDeletedByCategoryId(Context context, String deletedCategory) {
        if (deletedCategory == null) {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        ContentValues deletedValue = new ContentValues();
        deletedValue.put("task_deleted", 1);
        cr.update(RunMyLifeContentProvider.tasksMasterListTemplateUri, deletedValue, "category_name" + " = ?", new String[]{deletedCategory});
    }

    /**
     * Clears the deleted flag and saves all fields of masterTask to row id.
     */
    public void showMasterTask(Context context, MasterTask masterTask, Integer id) {
        masterTask.setDeleted(false);
        updateMasterTask(context, masterTask, id);
    }

    /**
     * selection must hold three placeholders, bound in order to taskName, categoryId and
     * deletedFlag. Returns the _id of the first match, or -1.
     */
    public int taskExistsWithSameNameSameCategory(Context context, String taskName, String categoryId, String selection, String deletedFlag) {
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{
                "_id",
        };
        // The order here fixes the meaning of the placeholders in selection.
        final String[] selectionArgs = {taskName, categoryId, deletedFlag};
        final String sortOrder = null;
        Cursor cursor = cr.query(
                contentUri,
                projection,
                selection,
                selectionArgs,
                sortOrder
        );
        int id = -1;
        if (cursor != null) {
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            // When there is no row, getCount is 0 and the read is skipped, so id stays -1.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                if (cursor.getColumnCount() > 0) {
                    id = cursor.getInt(idColumn);
                }
            }
            cursor.close();
        }
        return id;
    }

    /**
     * whereClause must hold one placeholder, bound to selectedCategory; the matching master list
     * rows get newCategory as their category name.
     */
    public void updateCategoryName(Context context, String newCategory, String selectedCategory, String whereClause) {
        ContentResolver cr = context.getContentResolver();
        ContentValues categoryNameValue = new ContentValues();
        categoryNameValue.put("category_name", newCategory);
        cr.update(contentUri, categoryNameValue, whereClause, new String[]{selectedCategory});
    }

    /**
     * Updates the row at masterOriginalId with every mapped field; because _id is not among the
     * values, the row keeps its id even if masterTask holds another.
     */
    public void updateMasterTask(Context context, MasterTask masterTask, int masterOriginalId) {
        ContentResolver cr = context.getContentResolver();
        ContentValues masterTaskValues = toContentValues(masterTask);
        final Uri updateUri = ContentUris.withAppendedId(contentUri, masterOriginalId);
        cr.update(updateUri, masterTaskValues, null, null);
    }
}
