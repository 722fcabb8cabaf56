package com.zaltevik.runmylife.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;

import util.ErrorMessages;

import java.util.ArrayList;

/**
 * Handles Android ContentResolver data access for Tasks
 */
public class TaskDaoImpl {

    /**
     * Columns read by getTaskFromCursor and getTasks, looked up by name rather than position. A
     * name removed here makes getColumnIndexOrThrow in getTasks throw IllegalArgumentException.
     */
    public final String[] taskColumns = {"_id", "task_name", "task_start_date", "task_next_date", "task_last_date", "task_repeat_number", "task_repeat_frequency", "task_repeat_text",
            "task_repeat_type", "category_id", "task_archived", "master_list_id", "task_average_time", "task_days",
            "task_day", "task_times", "task_time", "task_parent_task_id", "task_history_task_id"};

    /**
     * Holds taskColumns plus the four category columns from the task/category view. getTasks
     * resolves every one of these names when includeCategory is true, so both lists must stay in
     * step with the view.
     */
    public final String[] taskWithCategoryColumns = {"_id", "task_name", "task_start_date", "task_next_date", "task_last_date", "task_repeat_number", "task_repeat_frequency", "task_repeat_text",
            "task_repeat_type", "category_id", "task_archived", "master_list_id", "task_average_time", "task_days",
            "task_day", "task_times", "task_time", "task_parent_task_id", "task_history_task_id", "category_name", "category_colour_hex_code",
            "category_code", "category_order"};

    public final Uri tasksUri = RunMyLifeContentProvider.tasksUri;

    /**
     * Builds a Task from the first row of a cursor and closes the cursor
     *
     * @param cursor cursor holding the task row
     * @return new Task, or null if there is no row
     */
    public static Task getTaskFromCursor(Cursor cursor) {
        // Stays null when the cursor is null or has no rows. Callers must handle a null Task.
        Task task = null;
        if (cursor != null) {
            // Only the first row is read. Any further rows the selection matched are ignored.
            if (cursor.moveToFirst())
                task = new Task(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("task_name")), cursor.getString(cursor.getColumnIndex("task_start_date")),
                        cursor.getString(cursor.getColumnIndex("task_next_date")), cursor.getString(cursor.getColumnIndex("task_last_date")), cursor.getInt(cursor.getColumnIndex("task_repeat_number")),
                        cursor.getString(cursor.getColumnIndex("task_repeat_frequency")), cursor.getString(cursor.getColumnIndex("task_repeat_text")), cursor.getString(cursor.getColumnIndex("task_repeat_type")),
                        cursor.getInt(cursor.getColumnIndex("category_id")), cursor.getInt(cursor.getColumnIndex("task_archived")), cursor.getInt(cursor.getColumnIndex("master_list_id")),
                        cursor.getInt(cursor.getColumnIndex("task_average_time")), cursor.getString(cursor.getColumnIndexOrThrow("task_days")),
                        ErrorMessages.getInteger(cursor, "task_day"), cursor.getString(cursor.getColumnIndexOrThrow("task_times")), cursor.getString(cursor.getColumnIndexOrThrow("task_time")),
                        ErrorMessages.getInteger(cursor, "task_parent_task_id"), ErrorMessages.getInteger(cursor, "task_history_task_id"));
            // This method owns the cursor and closes it, so callers must not reuse or close it
            // again. A null cursor is left alone.
            cursor.close();
        }
        return task;
    }

    /**
     * Removes all tasks from the table
     *
     * @param context used for ContentResolver
     */
    public void deleteAllTasks(Context context) {
        ContentResolver cr = context.getContentResolver();
        // No selection is passed, so which rows go is decided by the provider for tasksUri.
        cr.delete(RunMyLifeContentProvider.tasksUri, null, null);
    }

    /**
     * Removes a single task from the table
     *
     * @param context used for ContentResolver
     * @param taskId  id of the task to delete
     */
    public void deleteTask(Context context, int taskId) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(RunMyLifeContentProvider.tasksUri, taskId);
        cr.delete(uri, null, null);
    }

    /**
     * Deletes all tasks associated with the passed history id
     *
     * @param context  used for ContentResolver
     * @param historyId id to use in selection
     */
    public void deleteTasksByHistoryId(Context context, int historyId) {
        ContentResolver cr = context.getContentResolver();
        // The history id is appended to the history-id URI rather than put into a selection, so
        // the provider chooses the rows from the URI alone.
        Uri uri = ContentUris.withAppendedId(RunMyLifeContentProvider.tasksByHistoryIdUri, historyId);
        cr.delete(uri, null, null);
    }

    /**
     * Calls taskcount with the passed selection and no selection args
     *
     * @param context used for ContentResolver
     * @param selection selection
     * @return number of rows
     */
    public int getCountByDate(Context context, String selection) {
        // The selection argument is passed as the whole selection clause, not as a bound argument. It
        // must already be a complete WHERE expression, or null to count every task.
        return getTaskCount(context, selection, null);
    }

    /**
     * Builds task from finished task with same name
     *
     * @param context       used for ContentResolver
     * @param name          not used
     * @param selection     selection
     * @return newly built task
     */
    public Task getFinishedTaskWithSameName(Context context, String name, String selection) {
        ContentResolver cr = context.getContentResolver();
        // selection is the full selection clause with no arguments, and name is never used.
        // The result is the first matching row, or null.
        Cursor cursor = cr.query(tasksUri, taskColumns, selection, null, null);
        return getTaskFromCursor(cursor);
    }

    /**
     * Builds a new task from the row with the passed id
     *
     * @param context used for ContentResolver
     * @param taskId  id of the task to build
     * @return newly created task
     */
    public Task getTask(Context context, int taskId) {
        // Null is returned when the provider gives no cursor or no row has this id.
        Task task = null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(RunMyLifeContentProvider.tasksUri, taskId);
        Cursor cursor = cr.query(uri, taskColumns, null, null, null);
        if (cursor != null) {
            // getTaskFromCursor closes the cursor, so it is not closed again here.
            task = getTaskFromCursor(cursor);
        }
        return task;
    }

    /**
     * Returns the count of tasks using the given selection arguments
     *
     * @param context       used for ContentResolver
     * @param selection     standard selection
     * @param selectionArgs arguments to fill in selection
     * @return number of rows
     */
    public int getTaskCount(Context context, String selection, String[] selectionArgs) {
        ContentResolver cr = context.getContentResolver();
        // Asks the provider for a single aggregate column, so the count comes back as one row with
        // one column rather than as every matching row.
        String[] aggregateProjection = new String[]{"count(*)"};
        Cursor cursor = cr.query(RunMyLifeContentProvider.tasksUri, aggregateProjection,
                selection, selectionArgs, null);
        // Stays 0 when the provider returns no cursor or an empty result, so 0 also stands for
        // "query gave nothing".
        int count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                count = cursor.getInt(0);
            }
        }
        // Closed on every path once the count has been read, including when the cursor was empty.
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * get tasks matching selection arguments
     *
     * @param context         used for ContentResolver
     * @param selection       standard selection
     * @param selectionArgs   arguments to fill in selection
     * @param order           ORDER BY clause
     * @param includeCategory adds category columns to a select
     * @return ArrayList of relavant tasks
     */
    public ArrayList<Task> getTasks(Context context, String selection, String[] selectionArgs, String order, boolean includeCategory) {
        ContentResolver cr = context.getContentResolver();
        Uri uri;
        String[] projection;
        // The view URI and the wider projection go together. The category indices below are only
        // resolved and read in this case.
        if (includeCategory) {
            uri = RunMyLifeContentProvider.vTaskSelectUri;
            projection = taskWithCategoryColumns;
        } else {
            uri = tasksUri;
            projection = taskColumns;
        }
        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, order);
        ArrayList<Task> list = new ArrayList<>();
        if (cursor != null) {
            // Indices are resolved once before the loop instead of per row. A projection missing
            // any of these names throws here, before any row is read.
            final int TASK_ID_COLUMN = cursor.getColumnIndexOrThrow("_id");
            final int NAME_COLUMN = cursor.getColumnIndexOrThrow("task_name");
            final int START_DATE_COLUMN = cursor.getColumnIndexOrThrow("task_start_date");
            final int NEXT_DATE_COLUMN = cursor.getColumnIndexOrThrow("task_next_date");
            final int LAST_DATE_COLUMN = cursor.getColumnIndexOrThrow("task_last_date");
            final int REPEAT_NUMBER_COLUMN = cursor.getColumnIndexOrThrow("task_repeat_number");
            final int REPEAT_FREQUENCY_COLUMN = cursor.getColumnIndexOrThrow("task_repeat_frequency");
            final int REPEAT_TEXT_COLUMN = cursor.getColumnIndexOrThrow("task_repeat_text");
            final int REPEAT_TYPE_COLUMN = cursor.getColumnIndexOrThrow("task_repeat_type");
            final int CATEGORY_ID_COLUMN = cursor.getColumnIndexOrThrow("category_id");
            final int FINISHED_COLUMN = cursor.getColumnIndexOrThrow("task_archived");
            final int MASTER_LIST_ID_COLUMN = cursor.getColumnIndexOrThrow("master_list_id");
            final int AVERAGE_TIME_COLUMN = cursor.getColumnIndexOrThrow("task_average_time");
            final int DAYS_OF_WEEK_COLUMN = cursor.getColumnIndexOrThrow("task_days");
            final int DAY_OF_WEEK_COLUMN = cursor.getColumnIndexOrThrow("task_day");
            final int TIMES_OF_DAY_COLUMN = cursor.getColumnIndexOrThrow("task_times");
            final int TIME_OF_DAY_COLUMN = cursor.getColumnIndexOrThrow("task_time");
            final int PARENT_TASK_ID_COLUMN = cursor.getColumnIndexOrThrow("task_parent_task_id");
            final int HISTORY_TASK_ID_COLUMN = cursor.getColumnIndexOrThrow("task_history_task_id");
            // Left at 0 when categories are excluded. They are never read in that case, so the 0
            // never reaches a Task.
            int CATEGORY_NAME_COLUMN = 0;
            int CATEGORY_COLOUR_ID_COLUMN = 0;
            int CATEGORY_CODE_COLUMN = 0;
            int CATEGORY_ORDER_COLUMN = 0;
            if (includeCategory) {
                CATEGORY_NAME_COLUMN = cursor.getColumnIndexOrThrow("category_name");
                CATEGORY_COLOUR_ID_COLUMN = cursor.getColumnIndexOrThrow("category_colour_hex_code");
                CATEGORY_CODE_COLUMN = cursor.getColumnIndexOrThrow("category_code");
                CATEGORY_ORDER_COLUMN = cursor.getColumnIndexOrThrow("category_order");
            }
            if (cursor.moveToFirst()) {
                Task task;
                do {
                    // The argument order must match the matching Task constructor. A swap between
                    // two String or two int columns compiles but stores values in the wrong
                    // fields.
                    if (includeCategory) {
                        task = new Task(cursor.getInt(TASK_ID_COLUMN), cursor.getString(NAME_COLUMN), cursor.getString(START_DATE_COLUMN), cursor.getString(NEXT_DATE_COLUMN), cursor.getString(LAST_DATE_COLUMN), cursor.getInt(REPEAT_NUMBER_COLUMN),
                                cursor.getString(REPEAT_FREQUENCY_COLUMN), cursor.getString(REPEAT_TEXT_COLUMN), cursor.getString(REPEAT_TYPE_COLUMN), cursor.getInt(CATEGORY_ID_COLUMN), cursor.getInt(FINISHED_COLUMN),
                                cursor.getInt(MASTER_LIST_ID_COLUMN), cursor.getInt(AVERAGE_TIME_COLUMN), cursor.getString(DAYS_OF_WEEK_COLUMN), cursor.getInt(DAY_OF_WEEK_COLUMN), cursor.getString(TIMES_OF_DAY_COLUMN),
                                cursor.getString(TIME_OF_DAY_COLUMN), cursor.getInt(PARENT_TASK_ID_COLUMN), cursor.getInt(HISTORY_TASK_ID_COLUMN), cursor.getString(CATEGORY_NAME_COLUMN),
                                cursor.getString(CATEGORY_COLOUR_ID_COLUMN), cursor.getString(CATEGORY_CODE_COLUMN), cursor.getInt(CATEGORY_ORDER_COLUMN));
                    } else {
                        task = new Task(cursor.getInt(TASK_ID_COLUMN), cursor.getString(NAME_COLUMN), cursor.getString(START_DATE_COLUMN), cursor.getString(NEXT_DATE_COLUMN), cursor.getString(LAST_DATE_COLUMN), cursor.getInt(REPEAT_NUMBER_COLUMN),
                                cursor.getString(REPEAT_FREQUENCY_COLUMN), cursor.getString(REPEAT_TEXT_COLUMN), cursor.getString(REPEAT_TYPE_COLUMN), cursor.getInt(CATEGORY_ID_COLUMN), cursor.getInt(FINISHED_COLUMN),
                                cursor.getInt(MASTER_LIST_ID_COLUMN), cursor.getInt(AVERAGE_TIME_COLUMN), cursor.getString(DAYS_OF_WEEK_COLUMN), cursor.getInt(DAY_OF_WEEK_COLUMN), cursor.getString(TIMES_OF_DAY_COLUMN),
                                cursor.getString(TIME_OF_DAY_COLUMN), cursor.getInt(PARENT_TASK_ID_COLUMN), cursor.getInt(HISTORY_TASK_ID_COLUMN));
                    }
                    list.add(task);
                } while (cursor.moveToNext());
            }
            // Closed after all rows are read. An empty result still returns an empty list, never
            // null.
            cursor.close();
        }
        return list;
    }

    /**
     * builds array of tasks from array of ids
     *
     * @param context used for ContentResolver
     * @param ids     tasks to build
     * @return ArrayList of tasks
     */
    public ArrayList<Task> getTasksFromIds(Context context, ArrayList<Integer> ids) {
        ArrayList<Task> taskArrayList = new ArrayList<>();
        // A null ids list gives an empty list. A null element inside the list fails on unboxing to
        // int.
        if (ids != null) {
            for (Integer id : ids) {
                // One query per id, kept in input order. An id with no row adds a null entry, so
                // the result always has the same size as ids.
                taskArrayList.add(getTask(context, id));
            }
        }
        return taskArrayList;
    }

    /**
     * Returns a list of tasks from the task and category view using the given selection arguments
     *
     * @param context       used for ContentResolver
     * @param selection     standard selection
     * @param selectionArgs arguments to fill in selection
     * @param order         ORDER BY clause
     * @return populated ArrayList
     */
    public ArrayList<Task> getTasksWithCategories(Context context, String selection, String[] selectionArgs, String order) {
        ArrayList<Task> list = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        // Queries the task/category view but projects only the task columns. The Tasks built here
        // therefore carry no category name, colour, code or order.
        Cursor cursor = cr.query(RunMyLifeContentProvider.vTaskSelectUri, taskColumns, selection, selectionArgs, order);
        if (cursor != null) {
            final int TASK_ID_COLUMN = cursor.getColumnIndexOrThrow("_id");
            final int NAME_COLUMN = cursor.getColumnIndexOrThrow("task_name");
            final int START_DATE_COLUMN = cursor.getColumnIndexOrThrow("task_start_date");
            final int NEXT_DATE_COLUMN = cursor.getColumnIndexOrThrow("task_next_date");
            final int LAST_DATE_COLUMN = cursor.getColumnIndexOrThrow("task_last_date");
            final int REPEAT_NUMBER_COLUMN = cursor.getColumnIndexOrThrow("task_repeat_number");
            final int REPEAT_FREQUENCY_COLUMN = cursor.getColumnIndexOrThrow("task_repeat_frequency");
            final int REPEAT_TEXT_COLUMN = cursor.getColumnIndexOrThrow("task_repeat_text");
            final int REPEAT_TYPE_COLUMN = cursor.getColumnIndexOrThrow("task_repeat_type");
            final int CATEGORY_ID_COLUMN = cursor.getColumnIndexOrThrow("category_id");
            final int FINISHED_COLUMN = cursor.getColumnIndexOrThrow("task_archived");
            final int MASTER_LIST_ID_COLUMN = cursor.getColumnIndexOrThrow("master_list_id");
            final int AVERAGE_TIME_COLUMN = cursor.getColumnIndexOrThrow("task_average_time");
            final int DAYS_OF_WEEK_COLUMN = cursor.getColumnIndexOrThrow("task_days");
            final int DAY_OF_WEEK_COLUMN = cursor.getColumnIndexOrThrow("task_day");
            final int TIMES_OF_DAY_COLUMN = cursor.getColumnIndexOrThrow("task_times");
            final int TIME_OF_DAY_COLUMN = cursor.getColumnIndexOrThrow("task_time");
            final int PARENT_TASK_ID_COLUMN = cursor.getColumnIndexOrThrow("task_parent_task_id");
            final int HISTORY_TASK_ID_COLUMN = cursor.getColumnIndexOrThrow("task_history_task_id");
            // An empty result returns an empty list. The cursor is closed either way.
            if (cursor.moveToFirst()) {
                do {
                    Task task = new Task(cursor.getInt(TASK_ID_COLUMN), cursor.getString(NAME_COLUMN), cursor.getString(START_DATE_COLUMN), cursor.getString(NEXT_DATE_COLUMN), cursor.getString(LAST_DATE_COLUMN), cursor.getInt(REPEAT_NUMBER_COLUMN),
                            cursor.getString(REPEAT_FREQUENCY_COLUMN), cursor.getString(REPEAT_TEXT_COLUMN), cursor.getString(REPEAT_TYPE_COLUMN), cursor.getInt(CATEGORY_ID_COLUMN), cursor.getInt(FINISHED_COLUMN),
                            cursor.getInt(MASTER_LIST_ID_COLUMN), cursor.getInt(AVERAGE_TIME_COLUMN), cursor.getString(DAYS_OF_WEEK_COLUMN), cursor.getInt(DAY_OF_WEEK_COLUMN), cursor.getString(TIMES_OF_DAY_COLUMN),
                            cursor.getString(TIME_OF_DAY_COLUMN), cursor.getInt(PARENT_TASK_ID_COLUMN), cursor.getInt(HISTORY_TASK_ID_COLUMN));
                    list.add(task);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Inserts a new task to the table
     *
     * @param context used for ContentResolver
     * @param task    new task to insert
     * @return Uri to newly created row
     */
    public Uri insertNewTask(Context context, Task task) {
        ContentResolver cr = context.getContentResolver();
        // No _id is put, so the provider assigns the new row id, which comes back in the returned
        // Uri.
        ContentValues values = new ContentValues();
        values.put("task_name", task.getName());
        values.put("task_start_date", task.getStartDate());
        values.put("task_next_date", task.getNextDateSaving());
        values.put("task_last_date", task.getLastDateSaving());
        values.put("task_repeat_number", task.getRepeatNumber());
        values.put("task_repeat_frequency", task.getRepeatFrequency());
        values.put("task_repeat_text", task.getRepeatText());
        values.put("task_repeat_type", task.getRepeatType());
        values.put("category_id", task.getCategoryId());
        // The finished flag is stored in the task_archived column.
        values.put("task_archived", task.isFinished());
        values.put("master_list_id", task.getMasterListId());
        values.put("task_average_time", task.getAverageTimeSeconds());
        values.put("task_days", task.getDaysOfWeek());
        values.put("task_day", task.getDayOfWeek());
        values.put("task_times", task.getTimesOfDay());
        values.put("task_time", task.getTimeOfDay());
        values.put("task_parent_task_id", task.getParentTaskId());
        values.put("task_history_task_id", task.getHistoryTaskId());
        return cr.insert(tasksUri, values);
    }

    /**
     * Checks if a task exists with the same name, archived flag and category or not
     *
     * @param context used for ContentResolver
     * @return id of the task that matches the criteria or -1 if not found
     */
    public int taskExistsWithSameNameSameCategory(Context context, String archivedFlag, String name, String selection, String categoryId) {
        int taskExists = -1;
        ContentResolver cr = context.getContentResolver();
        // selection must hold exactly three placeholders, bound in the order archived flag,
        // name, category id.
        Cursor cursor = cr.query(tasksUri, new String[]{"_id"}, selection, new String[]{archivedFlag, name, categoryId}, null);
        if (cursor != null) {
            final int TASK_EXISTS_ID_COLUMN = cursor.getColumnIndexOrThrow("_id");
            cursor.moveToFirst();
            // Only the first matching id is returned. With several duplicates the others are not
            // reported, and no match gives -1.
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                taskExists = cursor.getInt(TASK_EXISTS_ID_COLUMN);
            }
            cursor.close();
        }
        return taskExists;
    }

    /**
     * Calls standard update function
     *
     * @param context use for ContentResolver
     * @param task    task to update
     * @param taskId  id of task to update
     * @return number of rows affected
     */
    public int updateTask(Context context, Task task, int taskId) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        // _id is written from task.getId(), while the row to change is chosen by taskId in the
        // URI.
        values.put("_id", task.getId());
        values.put("task_name", task.getName());
        values.put("task_start_date", task.getStartDate());
        values.put("task_next_date", task.getNextDateSaving());
        values.put("task_last_date", task.getLastDateSaving());
        values.put("task_repeat_number", task.getRepeatNumber());
        values.put("task_repeat_frequency", task.getRepeatFrequency());
        values.put("task_repeat_text", task.getRepeatText());
        values.put("task_repeat_type", task.getRepeatType());
        values.put("category_id", task.getCategoryId());
        values.put("task_archived", task.isFinished());
        values.put("master_list_id", task.getMasterListId());
        values.put("task_average_time", task.getAverageTimeSeconds());
        values.put("task_days", task.getDaysOfWeek());
        values.put("task_day", task.getDayOfWeek());
        values.put("task_times", task.getTimesOfDay());
        values.put("task_time", task.getTimeOfDay());
        values.put("task_parent_task_id", task.getParentTaskId());
        values.put("task_history_task_id", task.getHistoryTaskId());
        // The id is appended to the plain tasks URI, so the row is addressed by id with no extra
        // selection.
        Uri uri = ContentUris.withAppendedId(RunMyLifeContentProvider.tasksUri, taskId);
        return cr.update(uri, values, null, null);
    }

    /**
     * Updates tasks using the history id update URI
     *
     * @param context  used for ContentResolver
     * @param values   new values to overwrite
     * @param historyTaskId id to append to URI
     * @param selection selection
     */
    public void updateTaskByHistoryId(Context context, ContentValues values, int historyTaskId, String selection) {
        ContentResolver cr = context.getContentResolver();
        // The history-id URI matches the appended value against task_history_task_id. The
        // selection string is passed as the whole selection clause with no arguments.
        Uri uri = ContentUris.withAppendedId(RunMyLifeContentProvider.tasksByHistoryIdUri, historyTaskId);
        cr.update(uri, values, selection, null);
    }

    // Deletes the tasks matching the given where clause
    public int deleteTask(Context context, String whereClause, String[] whereArgs){
        ContentResolver cr = context.getContentResolver();
        // Unlike deleteTask(Context, int), this returns the number of rows the provider reports as
        // deleted. whereArgs fill the placeholders in whereClause in order.
        return cr.delete(tasksUri, whereClause, whereArgs);
    }

}
