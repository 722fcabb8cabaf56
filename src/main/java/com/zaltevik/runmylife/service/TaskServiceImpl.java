package com.zaltevik.runmylife.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.dao.CategoryMapDaoImpl;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.dao.TaskHistoryDaoImpl;
import com.zaltevik.runmylife.dao.TaskMapDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.IdMap;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.data.TaskScheduleCategoryWidgetView;
import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.service.TaskHistoryServiceImpl;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;
import com.zaltevik.runmylife.util.UtilStaticService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * The task service: completes, skips, finishes, deletes, saves and loads tasks, and builds the
 * selections of the task lists. It builds no master task DAO or service, because those build a
 * task service in turn.
 */
public class TaskServiceImpl {

    public final CategoryServiceImpl categoryService = new CategoryServiceImpl();
    public final TaskDaoImpl taskDao = new TaskDaoImpl();
    public final TaskHistoryServiceImpl taskHistoryService = new TaskHistoryServiceImpl();
    public final TaskHistoryDaoImpl taskHistoryDao = new TaskHistoryDaoImpl();
    public final TaskMapDaoImpl taskMapDao = new TaskMapDaoImpl();
    public final CategoryMapDaoImpl categoryMapDao = new CategoryMapDaoImpl();
    public final UtilDateService dateService = new UtilDateService();

    /**
     * Records a completion ("C") or a skip ("S") dated ymd and moves the task on. A completion
     * sets the last date (an earlier date never replaces a later one). A repeating task with a
     * next date gets its next date from the completion date when its repeat type is "C", and from
     * its schedule when it is "S", stepping past ymd. picked marks a date chosen by the user; the
     * rules are the same.
     *
     * @return the task as saved, or null when there is no task with that id
     */
    public Task completeOrSkipTask(Context context, Integer taskId, Integer historyTaskId, String ymd, boolean picked, String type) {
        Task task = taskDao.getTask(context, taskId);
        if (task == null) {
            return null;
        }
        if (historyTaskId == null) {
            historyTaskId = task.getHistoryTaskId() != null ? task.getHistoryTaskId() : taskId;
        }
        taskHistoryService.insertNewTaskHistory(context, new TaskHistory(taskId, historyTaskId, ymd, type, context));
        if (TaskHistory.TASK_HISTORY_TYPE_COMPLETED.equals(type)) {
            String last = task.getLastDateSaving();
            if (last == null || last.equals("Never") || last.compareTo(ymd) <= 0) {
                task.setLastDateSaving(ymd);
            }
        }
        if (task.getRepeatNumber() > 0 && task.getNextDateSaving() != null) {
            task.setNextDateSaving(getNextDate(task, ymd));
        }
        taskDao.updateTask(context, task, taskId);
        return taskDao.getTask(context, taskId);
    }

    /**
     * The next date after a completion or skip on ymd.
     */
    public final String getNextDate(Task task, String ymd) {
        boolean fromCompletion = "C".equals(task.getRepeatType());
        String next = fromCompletion ? ymd : task.getNextDateSaving();
        do {
            next = addRepeat(task, next);
        } while (!fromCompletion && next.compareTo(ymd) <= 0);
        return next;
    }

    /**
     * One repeat step: n days, n weeks (to the chosen weekdays, task_day or else the task_days
     * list, in Calendar numbering), n months or n years. A date on the last day of its month keeps
     * the day of the start date where the new month has it (31 Jan, 28 Feb, 31 Mar).
     */
    private String addRepeat(Task task, String ymd) {
        int n = task.getRepeatNumber();
        String frequency = task.getRepeatFrequency() == null ? "D" : task.getRepeatFrequency();
        switch (frequency) {
            case "W": {
                ArrayList<Integer> days = new ArrayList<>();
                if (task.getDayOfWeek() != null && task.getDayOfWeek() > 0) {
                    days.add(task.getDayOfWeek());
                } else if (task.getDaysOfWeek() != null) {
                    for (String day : task.getDaysOfWeek().split(",")) {
                        if (!day.trim().isEmpty()) {
                            days.add(Integer.valueOf(day.trim()));
                        }
                    }
                }
                if (days.isEmpty()) {
                    return dateService.dateAdd(ymd, 7 * n);
                }
                String from = dateService.dateAdd(ymd, 1 + 7 * (n - 1));
                String next = null;
                for (Integer day : days) {
                    String candidate = dateService.getNextDayOfWeek(day, from);
                    if (next == null || candidate.compareTo(next) < 0) {
                        next = candidate;
                    }
                }
                return next;
            }
            case "M":
            case "Y": {
                Calendar calendar = parse(ymd);
                boolean lastDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) == calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                calendar.add(frequency.equals("M") ? Calendar.MONTH : Calendar.YEAR, n);
                Calendar start = parse(task.getStartDate());
                if (lastDayOfMonth && start != null) {
                    calendar.set(Calendar.DAY_OF_MONTH, Math.min(start.get(Calendar.DAY_OF_MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                }
                return format().format(calendar.getTime());
            }
            default:
                return dateService.dateAdd(ymd, n);
        }
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    private static Calendar parse(String ymd) {
        if (ymd == null) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format().parse(ymd));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A one-off task that was done is finished when prefs_auto_finish says so (the default).
     */
    public void finishOneOffTask(Context context, Task task) {
        if (task != null && UtilPreferenceService.getBooleanDefaultPreferences(context, "prefs_auto_finish", true)) {
            task.setFinished(true);
            taskDao.updateTask(context, task, task.getId());
            categoryService.updateCategoryTaskCountsAndUsage(context, task.getCategoryId(), null);
        }
    }

    /**
     * Count of unfinished tasks due today or earlier that were not completed today.
     */
    public int getDueTaskCount(Context context) {
        String today = dateService.getCurrentDate();
        return taskDao.getTaskCount(context, "task_archived = 0 and task_next_date is not null and date(task_next_date) <= date(?) and ifnull(task_last_date, '') <> ?",
                new String[]{today, today});
    }

    /**
     * Skips the task today: its next date moves on and a skip is recorded.
     */
    public void skipTaskToday(Context context, Task task) {
        completeOrSkipTask(context, task.getId(), task.getHistoryTaskId(), dateService.getCurrentDate(), false, TaskHistory.TASK_HISTORY_TYPE_SKIPPED);
    }

    /**
     * Deletes the task (with allCopies, every task of its history group), the history once no task
     * of the group is left, and recounts the category. background is not used.
     */
    public void deleteTask(Context context, Task task, boolean allCopies, boolean background) {
        if (allCopies) {
            deleteTaskGroup(context, task.getId());
        } else {
            Task saved = taskDao.getTask(context, task.getId());
            taskDao.deleteTask(context, task.getId());
            int historyTaskId = historyTaskId(saved, task.getId());
            if (getTasksByHistoryTaskId(context, historyTaskId).isEmpty()) {
                taskHistoryService.deleteTasksHistoryByHistoryTaskId(context, historyTaskId);
            }
        }
        categoryService.updateCategoryTaskCountsAndUsage(context, task.getCategoryId(), null);
    }

    /**
     * Deletes the task with every task of its history group (taskId may be the group's id), then
     * the group's history. The caller recounts the category.
     */
    public void deleteTaskGroup(Context context, int taskId) {
        int historyTaskId = historyTaskId(taskDao.getTask(context, taskId), taskId);
        taskDao.deleteTask(context, taskId);
        taskDao.deleteTasksByHistoryId(context, historyTaskId);
        taskHistoryService.deleteTasksHistoryByHistoryTaskId(context, historyTaskId);
    }

    private static int historyTaskId(Task task, int taskId) {
        return task != null && task.getHistoryTaskId() != null && task.getHistoryTaskId() != 0 ? task.getHistoryTaskId() : taskId;
    }

    /**
     * Tasks of the category that are finished (archived 1) or not (0).
     */
    public int getCategoryTaskCount(Context context, int categoryId, int archived) {
        return taskDao.getTaskCount(context, "category_id = ? and task_archived = ?",
                new String[]{String.valueOf(categoryId), String.valueOf(archived)});
    }

    /**
     * Gives every task repeating by this frequency the repeat type the preferences set for it.
     */
    public void updateRepeatTypes(Context context, String frequency) {
        String repeatType = UtilPreferenceService.getRepeatTypePreference(context, frequency);
        for (Task task : taskDao.getTasks(context, "task_repeat_frequency = ?", new String[]{frequency}, null, false)) {
            task.setRepeatType(repeatType);
            taskDao.updateTask(context, task, task.getId());
        }
    }

    /**
     * Repeat text such as "Repeat: Every 2 weeks" or "Repeat: Every month"; no_repeat_text for
     * a repeat number of 0. The detailed text for 1 ends with a space, ready for the form's day list;
     * ymd does not change the text.
     */
    public static String getRepeatText(Context context, Integer repeatNumber, String frequency, String ymd, boolean detailed) {
        if (repeatNumber == null || repeatNumber == 0 || frequency == null) {
            return context.getString(R.string.no_repeat_text);
        }
        String unit;
        switch (frequency) {
            case "W":
                unit = "week";
                break;
            case "M":
                unit = "month";
                break;
            case "Y":
                unit = "year";
                break;
            default:
                unit = "day";
                break;
        }
        if (repeatNumber == 1) {
            return "Repeat: Every " + unit + (detailed ? " " : "");
        }
        return "Repeat: Every " + repeatNumber + " " + unit + "s";
    }

    /**
     * Id of a task with this name and category that is finished (archived true) or not, else -1.
     */
    public int findTaskWithSameName(Context context, String name, String categoryId, boolean archived) {
        return taskDao.taskExistsWithSameNameSameCategory(context, archived ? "1" : "0", name,
                "task_archived = ? and task_name = ? and category_id = ?", categoryId);
    }

    public Task getTask(Context context, int taskId) {
        return taskDao.getTask(context, taskId);
    }

    /**
     * @return the id of the new task
     */
    public int insertTask(Context context, Task task) {
        return (int) ContentUris.parseId(taskDao.insertNewTask(context, task));
    }

    public void updateTask(Context context, Task task, int taskId) {
        taskDao.updateTask(context, task, taskId);
    }

    public void updateTask(Context context, Task task) {
        updateTask(context, task, task.getId());
    }

    /**
     * The tasks of a history group, in id order.
     */
    public ArrayList<Task> getTasksByHistoryTaskId(Context context, Integer historyTaskId) {
        return taskDao.getTasks(context, "task_history_task_id = ?", new String[]{String.valueOf(historyTaskId)}, "_id", false);
    }

    /**
     * After history was changed: the last date is the latest completion left, or "Never". When it
     * changed to a completion, a repeating task's next date follows from it as on completing.
     */
    public Task updateLastDateFromHistory(Context context, Integer taskId, Integer historyTaskId, boolean historyLeft) {
        Task task = getTask(context, taskId);
        if (task == null) {
            return null;
        }
        if (historyTaskId == null) {
            historyTaskId = task.getHistoryTaskId() != null ? task.getHistoryTaskId() : taskId;
        }
        String last = taskHistoryDao.getLastTaskHistoryByHistoryTaskId(context, historyTaskId, "task_history_type = ?",
                new String[]{TaskHistory.TASK_HISTORY_TYPE_COMPLETED}).getCompletedDateSaving();
        if (last != null && !last.equals(task.getLastDateSaving()) && task.getRepeatNumber() > 0 && task.getNextDateSaving() != null) {
            task.setNextDateSaving(getNextDate(task, last));
        }
        task.setLastDateSaving(last != null ? last : "Never");
        taskDao.updateTask(context, task, taskId);
        return task;
    }

    /**
     * Average time of the timed completions, written on every task of the history group.
     */
    public void updateAverageTime(Context context, Integer historyTaskId) {
        int count = taskHistoryDao.getCountTaskHistoryWithTimings(context, historyTaskId);
        int average = count > 0 ? taskHistoryDao.getTotalTimeSecondsByTaskHistoryId(context, historyTaskId) / count : 0;
        ContentValues values = new ContentValues();
        values.put("task_average_time", average);
        taskDao.updateTaskByHistoryId(context, values, historyTaskId, null);
    }

    private String quote(String ymd) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(ymd));
    }

    private String categoryFilter(Context context) {
        return categoryService.getCategoryFilter(context, "category_selected", Category.CATEGORY_USE_MASTER_LIST_ONLY);
    }

    /**
     * Unfinished tasks due by the end date, overdue ones included, in the selected categories.
     */
    public String getDueSelection(Context context, String endYmd) {
        return "task_archived = 0 and date(task_next_date) <= date(" + quote(endYmd) + ")" + categoryFilter(context);
    }

    /**
     * Tasks completed on the date.
     */
    public String getCompletedOnSelection(Context context, String ymd) {
        ArrayList<Integer> ids = taskHistoryDao.getHistoryTaskIdCompletedByDate(context, ymd,
                "task_history_completed_date = " + quote(ymd) + " and task_history_type = 'C'");
        StringBuilder selection = new StringBuilder("task_history_task_id in (");
        for (int i = 0; i < ids.size(); i++) {
            selection.append(i == 0 ? "" : ", ").append(ids.get(i));
        }
        return selection.append(")").toString();
    }

    /**
     * Today's list: unfinished tasks due today, overdue or undated, and tasks completed today;
     * filtered adds the selected categories.
     */
    public String getTodaySelection(Context context, boolean filtered) {
        String today = quote(dateService.getCurrentDate());
        return "((task_archived = 0 and (task_next_date is null or date(task_next_date) <= date(" + today + "))) or task_last_date = " + today + ")"
                + (filtered ? categoryFilter(context) : "");
    }

    /**
     * Time text such as "1 hour 2 minutes 5 seconds", "NO TIME" for 0.
     */
    public String formatTime(Context context, int seconds) {
        if (seconds <= 0) {
            return "NO TIME";
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append(" ").append(context.getString(hours == 1 ? R.string.hour : R.string.hours)).append(" ");
        }
        if (minutes > 0) {
            text.append(minutes).append(" ").append(context.getString(minutes == 1 ? R.string.minute : R.string.minutes_2)).append(" ");
        }
        if (seconds > 0) {
            text.append(seconds).append(" ").append(context.getString(seconds == 1 ? R.string.second : R.string.seconds_2));
        }
        return text.toString().trim();
    }

    /**
     * Sorts the rows by the SORTING preference: 1 category, time, name; 2 category, name, time;
     * 3 time, category, name; 4 time, name, category; 5 name, category, time; 6 name, time,
     * category.
     */
    public void sortTasks(Context context, ArrayList<Task> tasks) {
        final Comparator<Task> category = new Comparator<Task>() {
            @Override
            public int compare(Task a, Task b) {
                Integer first = a.getCategory() == null ? null : a.getCategory().getSortOrder();
                Integer second = b.getCategory() == null ? null : b.getCategory().getSortOrder();
                return Integer.compare(first == null ? 0 : first, second == null ? 0 : second);
            }
        };
        final Comparator<Task> time = new Comparator<Task>() {
            @Override
            public int compare(Task a, Task b) {
                return Integer.compare(a.getTimeofDaySortNumber(), b.getTimeofDaySortNumber());
            }
        };
        final Comparator<Task> name = new Comparator<Task>() {
            @Override
            public int compare(Task a, Task b) {
                return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            }
        };
        final Comparator<Task>[] order;
        switch (UtilPreferenceService.getIntegerPreferences(context, "SORTING", 1)) {
            case 2:
                order = new Comparator[]{category, name, time};
                break;
            case 3:
                order = new Comparator[]{time, category, name};
                break;
            case 4:
                order = new Comparator[]{time, name, category};
                break;
            case 5:
                order = new Comparator[]{name, category, time};
                break;
            case 6:
                order = new Comparator[]{name, time, category};
                break;
            default:
                order = new Comparator[]{category, time, name};
                break;
        }
        Collections.sort(tasks, new Comparator<Task>() {
            @Override
            public int compare(Task a, Task b) {
                for (Comparator<Task> comparator : order) {
                    int result = comparator.compare(a, b);
                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Completes every task on the date, finishes the one-off ones, and dismisses the reminder once
     * nothing is due.
     */
    public static void completeTasks(Context context, ArrayList<?> tasks, String ymd) {
        TaskServiceImpl service = new TaskServiceImpl();
        for (Object item : tasks) {
            Task task = (Task) item;
            Task done = service.completeOrSkipTask(context, task.getId(), task.getHistoryTaskId(), ymd, false, TaskHistory.TASK_HISTORY_TYPE_COMPLETED);
            if (done != null && done.getRepeatNumber().equals(0)) {
                service.finishOneOffTask(context, done);
            }
        }
        if (service.getDueTaskCount(context) == 0) {
            UtilStaticService.dismissNotification(context);
        }
    }

    /**
     * Skips every task today.
     */
    public static void skipTasks(Context context, ArrayList<?> tasks) {
        TaskServiceImpl service = new TaskServiceImpl();
        for (Object item : tasks) {
            service.skipTaskToday(context, (Task) item);
        }
    }

    /**
     * Finishes every task and recounts its category.
     */
    public static void finishTasks(Context context, ArrayList<?> tasks) {
        TaskServiceImpl service = new TaskServiceImpl();
        for (Object item : tasks) {
            Task task = (Task) item;
            task.setFinished(true);
            service.taskDao.updateTask(context, task, task.getId());
            service.categoryService.updateCategoryTaskCountsAndUsage(context, task.getCategoryId(), null);
        }
    }

    /**
     * Deletes every task with its copies and history.
     */
    public static void deleteTasks(Context context, ArrayList<?> tasks) {
        TaskServiceImpl service = new TaskServiceImpl();
        for (Object item : tasks) {
            service.deleteTask(context, (Task) item, true, false);
        }
    }

    /**
     * Restores tasks from a backup: their categories through the category map, new ids written to
     * the task map (the history restore reads it), then parent and history ids remapped.
     *
     * @return the number of tasks restored
     */
    public int restoreTasks(Context context, ArrayList<Task> tasks) {
        int count = 0;
        if (tasks == null || tasks.isEmpty()) {
            return count;
        }
        taskDao.deleteAllTasks(context);
        taskMapDao.deleteTaskMaps(context);
        for (Task task : tasks) {
            int categoryId = categoryMapDao.getNewId(context, task.getCategoryId());
            if (categoryId != -1) {
                task.setCategoryId(categoryId);
            }
            int newId = insertTask(context, task);
            taskMapDao.insertTaskMap(context, new IdMap(task.getId(), newId));
            task.setId(newId);
            count++;
        }
        for (Task task : tasks) {
            if (task.getParentTaskId() != null) {
                task.setParentTaskId(newId(context, task.getParentTaskId(), task.getId()));
            }
            task.setHistoryTaskId(newId(context, task.getHistoryTaskId(), task.getId()));
            updateTask(context, task, task.getId());
        }
        return count;
    }

    private Integer newId(Context context, Integer oldId, int ownId) {
        if (oldId == null || oldId <= 0) {
            return ownId;
        }
        int newId = taskMapDao.getNewId(context, oldId);
        return newId == -1 ? ownId : newId;
    }

    /**
     * Widget rows for the selection, read from the task and category view.
     */
    public ArrayList<TaskScheduleCategoryWidgetView> getWidgetRows(Context context, String selection) {
        ArrayList<TaskScheduleCategoryWidgetView> rows = new ArrayList<>();
        for (Task task : taskDao.getTasks(context, selection, null, null, true)) {
            Category category = task.getCategory();
            rows.add(new TaskScheduleCategoryWidgetView(task.getName(), task.getFinished(),
                    category == null ? null : category.getColourHexCode(), category == null ? null : category.getCode(),
                    task.getNextDateSaving(), task.getLastDateSaving(), task.getRepeatNumber(), task.getRepeatText(),
                    task.getId(), category == null ? null : category.getName(), context));
        }
        return rows;
    }
}
