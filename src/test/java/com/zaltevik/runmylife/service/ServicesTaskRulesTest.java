/*
 * Drives TaskServiceImpl directly to check how completing, skipping and deleting change a task's
 * dates, its history and its category's count. Each task is made through the task helper, which
 * stores it and then sets its history id to its own id. Because of that, history queries by task
 * id find the rows that completions write. Dates are "yyyy-MM-dd" strings, and "Never" is the last
 * date of a task that has not been completed.
 */
package com.zaltevik.runmylife.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;

import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.dao.TaskHistoryDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.util.UtilDateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServicesTaskRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TaskServiceImpl taskService = new TaskServiceImpl();
    private final TaskHistoryDaoImpl historyDao = new TaskHistoryDaoImpl();

    /**
     * next fills both date fields, and days is the comma list read by the weekday test, or null.
     */
    private int task(String next, int repeat, String frequency, String type, String days, int categoryId) {
        int id = taskService.insertTask(context, new Task(null, "Task", next, next, "Never", repeat, frequency, "", type,
                categoryId, 0, 0, 0, days, null, "", "", null, null));
        // The id only exists after the insert, so the stored row is read back and rewritten with
        // its history id.
        Task task = taskService.getTask(context, id);
        task.setHistoryTaskId(id);
        taskService.updateTask(context, task, id);
        return id;
    }

    private Task complete(int id, String ymd) {
        // Passes the id as both the task id and the history id, and records the completion as type
        // "C". The returned task carries the new dates.
        return taskService.completeOrSkipTask(context, id, id, ymd, false, "C");
    }

    @Test
    public void completingFollowsTheScheduleOrTheCompletionDate() {
        int weeklyScheduled = task("2025-03-03", 1, "W", "S", null, 1);
        // Type "S" keeps to the schedule. Done on 2025-03-05, the task due 2025-03-03 next falls
        // on 2025-03-10, a week after the scheduled date, while its last date is the real
        // completion day.
        Task weekly = complete(weeklyScheduled, "2025-03-05");
        assertEquals("2025-03-10", weekly.getNextDateSaving());
        assertEquals("2025-03-05", weekly.getLastDateSaving());

        int monthlyFromCompletion = task("2025-01-10", 1, "M", "C", null, 1);
        // Type "C" counts from completion: done on 2025-01-20, one month on gives 2025-02-20
        // rather than 2025-02-10.
        assertEquals("2025-02-20", complete(monthlyFromCompletion, "2025-01-20").getNextDateSaving());

        ArrayList<TaskHistory> history = historyDao.getTaskHistoryByHistoryTaskId(context, monthlyFromCompletion);
        assertEquals(1, history.size());
        assertEquals("2025-01-20", history.get(0).getCompletedDateSaving());
        assertEquals("C", history.get(0).getCompletionType());
    }

    @Test
    public void skipMovesTheNextDateWithoutACompletion() {
        String today = new UtilDateService().getCurrentDate();
        int id = task(today, 2, "D", "S", null, 1);
        taskService.skipTaskToday(context, taskService.getTask(context, id));

        Task skipped = taskService.getTask(context, id);
        // The skip moves the next date by the 2-day repeat from today, leaves the last date alone,
        // and logs an "S" entry that does not count as a completion.
        assertEquals(new UtilDateService().dateAdd(today, 2), skipped.getNextDateSaving());
        assertEquals("Never", skipped.getLastDateSaving());
        assertEquals("S", historyDao.getTaskHistoryByHistoryTaskId(context, id).get(0).getCompletionType());
        assertEquals(0, historyDao.getTaskHistoriesCompletedCount(context, id));
    }

    @Test
    public void monthEndKeepsTheStartDay() {
        int id = task("2025-01-31", 1, "M", "S", null, 1);
        // January 31 plus one month is clamped to February 28. The following month goes back to
        // the 31st instead of staying on the 28th.
        assertEquals("2025-02-28", complete(id, "2025-01-31").getNextDateSaving());
        assertEquals("2025-03-31", complete(id, "2025-02-28").getNextDateSaving());
    }

    @Test
    public void weekdayListGoesToTheNextChosenDay() {
        int id = task("2025-03-03", 1, "W", "C", "2,4", 1);
        // With "2,4", completing Monday 2025-03-03 gives Wednesday 2025-03-05, and completing that
        // gives Monday 2025-03-10.
        assertEquals("2025-03-05", complete(id, "2025-03-03").getNextDateSaving());
        assertEquals("2025-03-10", complete(id, "2025-03-05").getNextDateSaving());
    }

    @Test
    public void deletingOneRowKeepsTheGroupAndItsHistoryUntilTheLastRowGoes() {
        CategoryDaoImpl categoryDao = new CategoryDaoImpl();
        int categoryId = (int) ContentUris.parseId(categoryDao.insertNewCategory(context, new Category("Garden", "#ff80CBC4", "GAR", 1)));
        int deleted = task("2025-03-03", 1, "D", "C", null, categoryId);
        int kept = task("2025-03-03", 1, "D", "C", null, categoryId);
        Task copy = taskService.getTask(context, kept);
        // Giving the kept row the deleted row's history id puts both rows in one group, so the
        // completion below is filed under that shared id.
        copy.setHistoryTaskId(deleted);
        taskService.updateTask(context, copy, kept);
        complete(deleted, "2025-03-03");
        // The count is recomputed from the stored tasks before the check, which gives 2 for the
        // two Garden rows.
        taskService.categoryService.updateCategoryTaskCountsAndUsage(context, categoryId, null);
        assertEquals(2, (int) categoryDao.getCategory(context, categoryId).getTaskCount());

        // While another row still holds the group id, deleting this row lowers the category count
        // but leaves the group's history in place.
        taskService.deleteTask(context, taskService.getTask(context, deleted), false, false);

        assertNull(taskService.getTask(context, deleted));
        assertEquals(kept, (int) taskService.getTask(context, kept).getId());
        assertEquals(1, historyDao.getTaskHistoryByHistoryTaskId(context, deleted).size());
        assertEquals(1, (int) categoryDao.getCategory(context, categoryId).getTaskCount());

        taskService.deleteTask(context, taskService.getTask(context, kept), false, false);
        // Once the last row holding the group id is deleted, the group's history is gone as well.
        assertTrue(historyDao.getTaskHistoryByHistoryTaskId(context, deleted).isEmpty());
    }
}
