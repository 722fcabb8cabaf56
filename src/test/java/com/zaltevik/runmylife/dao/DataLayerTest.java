package com.zaltevik.runmylife.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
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

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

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
        new TaskHistoryDaoImpl().insertNewTaskHistory(context,
                new TaskHistory(taskId, taskId, "2026-01-02", 90, "done", "C", context));

        try (Cursor row = context.getContentResolver().query(RunMyLifeContentProvider.vTaskSelectUri,
                null, "_id = ?", new String[]{String.valueOf(taskId)}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Water plants", row.getString(row.getColumnIndexOrThrow("task_name")));
            assertEquals("Garden", row.getString(row.getColumnIndexOrThrow("category_name")));
        }
        Task joined = new TaskCategoryDaoImpl().getTask(context, taskId);
        assertEquals("GAR", joined.getCategory().getCode());
        assertEquals("2026-01-02", new TaskHistoryDaoImpl().getLastTaskHistoryByTOD(context, taskId, null, null)
                .getCompletedDateSaving());
        assertEquals("2026-01-02", new TaskHistoryDaoImpl().getFirstDate(context));
        assertEquals(90, new TaskHistoryDaoImpl().getTotalTimeSecondsByTaskHistoryId(context, taskId));
    }

    @Test
    public void searchOnTheTaskViewMatchesPartOfTheName() {
        int categoryId = (int) ContentUris.parseId(new CategoryDaoImpl().insertNewCategory(context,
                new Category("Home", "#ff000000", "HOM", 1)));
        insertTask("Clean windows", categoryId);
        insertTask("Cook dinner", categoryId);
        Uri search = Uri.withAppendedPath(RunMyLifeContentProvider.vTaskSelectUri, "WIND");
        try (Cursor rows = context.getContentResolver().query(search, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void categoryMapsTranslateRestoredIds() {
        CategoryMapDaoImpl maps = new CategoryMapDaoImpl();
        maps.insertCategoryMap(context, new IdMap(7, 12));
        assertEquals(12, maps.getNewId(context, 7));
        assertEquals(-1, maps.getNewId(context, 8));
        maps.deleteCategoryMaps(context);
        assertEquals(-1, maps.getNewId(context, 7));
    }
}
