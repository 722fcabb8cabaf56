/*
 * Runs two intent services synchronously under Robolectric and checks what they leave in the
 * database. The startup job is expected to seed the categories and the master task list. The
 * completion job reads an "ids" integer list and a "date" extra, and completes each listed task on
 * that date. Each test drives its service through handleIntent, so the work has finished before
 * the DAO reads that follow.
 */
package com.zaltevik.runmylife.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.dao.MasterTaskDaoImpl;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.dao.TaskHistoryDaoImpl;
import com.zaltevik.runmylife.data.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startupSeedsTheDefaultCategoriesAndTheMasterList() {
        Robolectric.buildIntentService(StartupService.class, new Intent()).handleIntent();

        CategoryDaoImpl categoryDao = new CategoryDaoImpl();
        assertEquals(17, categoryDao.getCategories(context).size());
        MasterTaskDaoImpl masterTaskDao = new MasterTaskDaoImpl();
        // With a null selection every row is counted, and the master list is expected to hold one
        // task per template.
        assertEquals(111, masterTaskDao.getTaskTemplateCount(context, null));
        assertEquals(111, masterTaskDao.getTaskCount(context, null, null));
        int bills = categoryDao.getCategoryIdByName(context, context.getString(R.string.bills));
        // The one ? in the selection takes the Bills category id, which is looked up by the
        // localized category name.
        assertEquals(9, masterTaskDao.getTaskCount(context, "category_id = ?", new String[]{String.valueOf(bills)}));
    }

    @Test
    public void completedServiceCompletesTheListedTasksOnTheDate() {
        TaskDaoImpl taskDao = new TaskDaoImpl();
        // Both tasks are due Monday 2025-03-03. This one repeats weekly with type "S", while the
        // other has a repeat of 0.
        Task weekly = new Task(null, "Bins", "2025-03-03", "2025-03-03", "Never", 1, "W", "", "S",
                1, 0, 0, 0, null, null, "", "", null, null);
        Task once = new Task(null, "Post letter", "2025-03-03", "2025-03-03", "Never", 0, "D", "", "C",
                1, 0, 0, 0, null, null, "", "", null, null);
        int weeklyId = (int) ContentUris.parseId(taskDao.insertNewTask(context, weekly));
        int onceId = (int) ContentUris.parseId(taskDao.insertNewTask(context, once));

        Intent intent = new Intent(context, TaskCompletedService.class)
                .putIntegerArrayListExtra("ids", new ArrayList<>(Arrays.asList(weeklyId, onceId)))
                .putExtra("date", "2025-03-04");
        Robolectric.buildIntentService(TaskCompletedService.class, intent).handleIntent();

        Task done = taskDao.getTask(context, weeklyId);
        assertEquals("2025-03-04", done.getLastDateSaving());
        // Although it was completed a day late, the weekly task moves one week from its scheduled
        // 2025-03-03 rather than from the 2025-03-04 completion. The repeat-0 task ends up
        // finished.
        assertEquals("2025-03-10", done.getNextDateSaving());
        assertTrue(taskDao.getTask(context, onceId).isFinished());
        assertEquals(1, new TaskHistoryDaoImpl().getTaskHistoriesCompletedCount(context, weeklyId));
    }
}
