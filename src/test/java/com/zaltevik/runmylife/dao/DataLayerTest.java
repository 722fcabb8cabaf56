/*
 * Robolectric tests of the DAO classes and RunMyLifeContentProvider against the app's real SQLite
 * database. Rows written by one DAO are read back through the provider's views, the joined task
 * and category DAO, the history totals, and raw provider URIs, including URIs with and without an
 * id. One test builds an older version 4 database file before anything opens it, so the upgrade
 * path must bring it to the current schema. Another checks the id map for categories, which
 * translates old category ids to new ones through getNewId and the item URIs.
 */
package com.zaltevik.runmylife.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.IdMap;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Inserts a weekly task in the given category and returns its row id, parsed from the insert
     * URI.
     */
    private int insertTask(String name, int categoryId) {
        Task task = new Task(null, name, "2026-01-01", "2026-01-08", "Never", 1, "W", "Every 1 week", "S",
                categoryId, 0, 0, 0, null, null, "M", "M", null, null);
        return (int) ContentUris.parseId(new TaskDaoImpl().insertNewTask(context, task));
    }

    @Test
    public void categoryTaskAndHistoryAreReadBackThroughTheViews() {
        CategoryDaoImpl categoryDao = new CategoryDaoImpl();
        int categoryId = (int) ContentUris.parseId(categoryDao.insertNewCategory(context,
                new Category("Garden", "#ff80CBC4", "GAR", 1)));
        int taskId = insertTask("Water plants", categoryId);
        // One history entry for the task, under its own id as history id, with 90 as its time.
        new TaskHistoryDaoImpl().insertNewTaskHistory(context,
                new TaskHistory(taskId, taskId, "2026-01-02", 90, "done", "C", context));

        // The task view joins each task to its category, so one row carries both the task name and
        // the category name.
        try (Cursor row = context.getContentResolver().query(RunMyLifeContentProvider.vTaskSelectUri,
                null, "_id = ?", new String[]{String.valueOf(taskId)}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Water plants", row.getString(row.getColumnIndexOrThrow("task_name")));
            assertEquals("Garden", row.getString(row.getColumnIndexOrThrow("category_name")));
        }
        // TaskCategoryDaoImpl returns the task with its Category filled in, which is where the
        // code "GAR" comes from.
        Task joined = new TaskCategoryDaoImpl().getTask(context, taskId);
        assertEquals("GAR", joined.getCategory().getCode());
        assertEquals("2026-01-02", new TaskHistoryDaoImpl().getLastTaskHistoryByTOD(context, taskId, null, null)
                .getCompletedDateSaving());
        // There is a single history row, so its date is the earliest one and its 90 is the total
        // both by history id and by date.
        assertEquals("2026-01-02", new TaskHistoryDaoImpl().getFirstDate(context));
        assertEquals(90, new TaskHistoryDaoImpl().getTotalTimeSecondsByTaskHistoryId(context, taskId));
        assertEquals(90, new TaskHistoryDaoImpl().getTotalTimeSecondsByDate(context, "2026-01-02"));

        // The URIs that take an id also serve every row without one.
        ContentResolver resolver = context.getContentResolver();
        // Each of these base URIs, queried without an id, returns every row. Each underlying table
        // holds one row here, so each count is 1.
        for (Uri base : new Uri[]{RunMyLifeContentProvider.tasksHistoryByHistoryTaskUri, RunMyLifeContentProvider.vTaskHistoryTodUri,
                Uri.parse("content://com.zaltevik.runmylifeprovider/filtered_tasks_and_categories")}) {
            try (Cursor rows = resolver.query(base, null, null, null, null)) {
                assertEquals(1, rows.getCount());
            }
        }
        // A delete on the same base URI with a selection removes exactly the one matching history
        // row.
        assertEquals(1, resolver.delete(RunMyLifeContentProvider.tasksHistoryByHistoryTaskUri, "task_id = ?",
                new String[]{String.valueOf(taskId)}));
    }

    @Test
    public void aVersion4DatabaseIsUpgradedToTheCurrentSchema() {
        // The file is written under the database name the app opens, before any DAO runs. The
        // app's helper therefore finds version 4 and must upgrade it.
        File file = context.getDatabasePath("runMyLifeDatabase.db");
        file.getParentFile().mkdirs();
        // Try-with-resources closes this connection before the app opens the same file.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            // The version 4 task table has no column for the repeat type that the current Task
            // reads.
            old.execSQL("create table tbl_task (_id integer primary key autoincrement, task_name text not null, task_start_date text not null, task_next_date text null, task_last_date text not null, task_repeat_number integer not null, task_repeat_frequency text not null, task_repeat_text text not null, category_id integer default 1, task_archived integer default 0, average_completion integer default -1, master_list_id integer default 0)");
            old.execSQL("create table tbl_task_history (_id integer primary key autoincrement, task_id integer not null, task_history_completed_date text not null)");
            old.execSQL("create table tbl_category (_id integer primary key autoincrement, category_name text not null, category_colour_hex_code text not null, category_code text not null, category_selected integer default 0, category_order integer default 99)");
            old.execSQL("insert into tbl_task (task_name, task_start_date, task_next_date, task_last_date, task_repeat_number, task_repeat_frequency, task_repeat_text) values ('Bins', '2020-01-01', '2020-01-08', 'Never', 1, 'W', '')");
            old.setVersion(4);
        }
        Task bins = new TaskDaoImpl().getTasks(context, null, null, null, false).get(0);
        assertEquals("Bins", bins.getName());
        // After the upgrade, the existing row reads back with repeat type "C".
        assertEquals("C", bins.getRepeatType());
    }

    @Test
    public void searchOnTheTaskViewMatchesPartOfTheName() {
        int categoryId = (int) ContentUris.parseId(new CategoryDaoImpl().insertNewCategory(context,
                new Category("Home", "#ff000000", "HOM", 1)));
        insertTask("Clean windows", categoryId);
        insertTask("Cook dinner", categoryId);
        // A path segment appended to the task view URI acts as a search term. "WIND" matches
        // "Clean windows" despite the case, and misses "Cook dinner".
        Uri search = Uri.withAppendedPath(RunMyLifeContentProvider.vTaskSelectUri, "WIND");
        try (Cursor rows = context.getContentResolver().query(search, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void categoryMapsTranslateRestoredIds() {
        CategoryMapDaoImpl maps = new CategoryMapDaoImpl();
        maps.insertCategoryMap(context, new IdMap(7, 12));
        // A mapped old id returns its new id, and an id that was never mapped returns -1.
        assertEquals(12, maps.getNewId(context, 7));
        assertEquals(-1, maps.getNewId(context, 8));
        // An item URI reaches its own row only.
        maps.insertCategoryMap(context, new IdMap(8, 13));
        ContentValues moved = new ContentValues();
        moved.put("new_id", 14);
        // An item URI for old id 7. The update and delete on it each report one row, and the row
        // for 8 keeps its value, 13.
        Uri seven = ContentUris.withAppendedId(RunMyLifeContentProvider.categoryMappingUri, 7);
        assertEquals(1, context.getContentResolver().update(seven, moved, null, null));
        assertEquals(14, maps.getNewId(context, 7));
        assertEquals(1, context.getContentResolver().delete(seven, null, null));
        assertEquals(13, maps.getNewId(context, 8));
        // Clears every mapping, after which the lookup for 7 falls back to -1 again.
        maps.deleteCategoryMaps(context);
        assertEquals(-1, maps.getNewId(context, 7));
    }
}
