/*
 * Loads one task together with its category through the provider's tasks-and-categories URI,
 * copying the task columns into a Task and the category columns into a Category attached to it.
 */
package com.zaltevik.runmylife.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;

public class TaskCategoryDaoImpl {

    /**
     * Columns are requested with the t. and c. prefixes, but getTask looks them up by bare name
     * such as _id, which depends on the cursor naming its columns without those prefixes.
     */
    public final String[] projection;

    public TaskCategoryDaoImpl() {
        projection = new String[]{
                "t._id",
                "t.task_name",
                "t.task_start_date",
                "t.task_next_date",
                "t.task_last_date",
                "t.task_repeat_number",
                "t.task_repeat_frequency",
                "t.task_repeat_text",
                "t.task_repeat_type",
                "t.category_id",
                "t.task_archived",
                "t.master_list_id",
                "t.task_average_time",
                "t.task_parent_task_id",
                "t.task_history_task_id",
                "c.category_name",
                "c.category_colour_hex_code",
                "c.category_code",
                "c.category_order",
        };
    }

    /**
     * The id is appended to the joined URI and the first row is copied. When no row matches or the
     * cursor is null, a new Task with its constructor defaults is returned rather than null.
     */
    public Task getTask(Context context, int id) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(RunMyLifeContentProvider.tasksAndCategoriesUri, id);
        Cursor cursor = cr.query(uri, projection, null, null, null);
        Task task = new Task();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                task.setName(cursor.getString(cursor.getColumnIndex("task_name")));
                task.setStartDate(cursor.getString(cursor.getColumnIndex("task_start_date")));
                task.setNextDateSaving(cursor.getString(cursor.getColumnIndex("task_next_date")));
                task.setLastDateSaving(cursor.getString(cursor.getColumnIndex("task_last_date")));
                task.setRepeatNumber(cursor.getInt(cursor.getColumnIndex("task_repeat_number")));
                task.setRepeatFrequency(cursor.getString(cursor.getColumnIndex("task_repeat_frequency")));
                task.setRepeatText(cursor.getString(cursor.getColumnIndex("task_repeat_text")));
                task.setRepeatType(cursor.getString(cursor.getColumnIndex("task_repeat_type")));
                task.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));
                task.setFinished(cursor.getInt(cursor.getColumnIndex("task_archived")));
                task.setMasterListId(cursor.getInt(cursor.getColumnIndex("master_list_id")));
                task.setAverageTimeSeconds(cursor.getInt(cursor.getColumnIndex("task_average_time")));
                task.setParentTaskId(cursor.getInt(cursor.getColumnIndex("task_parent_task_id")));
                task.setHistoryTaskId(cursor.getInt(cursor.getColumnIndex("task_history_task_id")));

                // The Category is attached before its fields are filled; it is the same object, so
                // the values set below still appear on the task.
                Category category = new Category();
                task.setCategory(category);
                category.setName(cursor.getString(cursor.getColumnIndex("category_name")));
                category.setColourHexCode(cursor.getString(cursor.getColumnIndex("category_colour_hex_code")));
                category.setCode(cursor.getString(cursor.getColumnIndex("category_code")));
                category.setSortOrder(cursor.getInt(cursor.getColumnIndex("category_order")));
            }
            cursor.close();
        }
        return task;
    }
}
