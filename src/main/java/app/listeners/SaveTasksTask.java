/*
 * Runs the new-task screen's saves and deletes off the UI thread, with mode picking the job. Mode
 * 0 inserts every pending task, grouping them into parent rows and child rows by time of day and
 * tying all of them to one history id. It then broadcasts a widget refresh on the UI thread and
 * closes the activity. Any other mode, 1 by default, deletes a task group and refreshes its
 * category's counts, then only closes the activity.
 */
package app.listeners;

import android.content.Intent;
import android.os.AsyncTask;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.NewTaskActivity;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.provider.WidgetProvider;

import java.util.ArrayList;

public final class SaveTasksTask extends AsyncTask<Integer, Void, Void> {

    private final NewTaskActivity activity;
    private final int mode;

    public SaveTasksTask(NewTaskActivity newTaskActivity) {
        this(newTaskActivity, 1);
    }
    public SaveTasksTask(NewTaskActivity newTaskActivity, int mode) {
        this.mode = mode;
        this.activity = newTaskActivity;
    }

    @Override
    public final void onPostExecute(Void result) {
        switch (mode) {
            case 0:
                activity.getClass();
                Intent intent = new Intent(activity.activity, WidgetProvider.class);
                intent.setAction("com.zaltevik.runmylife.REFRESH_WIDGET");
                activity.sendBroadcast(intent);
                activity.finish();
                return;
            default:
                try {
                    super.onPostExecute(result);
                    this.activity.finish();
                } catch (NullPointerException | IllegalStateException error) {
                    error.printStackTrace();
                }
        }
    }

    @Override
    public final Void doInBackground(Integer... params) {
        switch (mode) {
            case 0:
                if (!activity.pendingTasks.isEmpty()) {
                    int historyTaskId = -1;
                    int parentId = -1;
                    int position = 0;
                    String timeOfDay = "";
                    // Example with times of day morning, morning, evening: the first task is
                    // inserted as a parent (say id 10), the second matches "morning" and becomes a
                    // child of 10, and the third differs and becomes a new parent; all three share
                    // one history id.
                    for (Task task : activity.pendingTasks) {
                        TaskServiceImpl taskService = activity.taskService;
                        // While timeOfDay is still empty because no earlier task had a time of day,
                        // every later task joins the current parent.
                        if (position != 0 && (timeOfDay.isEmpty() || timeOfDay.equals(task.getTimeOfDay()))) {
                            task.setHistoryTaskId(historyTaskId);
                            task.setParentTaskId(parentId);
                            taskService.insertTask(activity.activity, task);
                            if (task.getTimeOfDay() != null && !task.getTimeOfDay().isEmpty()) {
                                timeOfDay = task.getTimeOfDay();
                            }
                        } else {
                            // The parent is inserted first so its generated id is known, then
                            // updated below so that it names itself as its own parent.
                            parentId = taskService.insertTask(activity.activity, task);
                            int categoryId = task.getCategoryId();
                            // Category counts are refreshed only for parent rows, not for
                            // children.
                            activity.categoryService.updateCategoryTaskCountsAndUsage(activity.activity, categoryId, null);
                            ArrayList<Task> historyTasks = activity.historyTasks;
                            // The history id is fixed by the first task: a new task uses its own
                            // row id, while an edit keeps the history id of the first existing
                            // task in historyTasks.
                            if (position == 0) {
                                if (activity.taskId == -1) {
                                    historyTaskId = parentId;
                                } else {
                                    historyTaskId = historyTasks.get(0).getHistoryTaskId();
                                }
                            }
                            // we are editing
                            if (activity.taskId != -1) {
                                String date;
                                // With one existing history task the date comes from the edited
                                // task. Otherwise it is looked up by history id, first by time of
                                // day and then by history id alone when that lookup returns
                                // "Never".
                                if (historyTasks.size() == 1) {
                                    date = activity.task.getLastDateSaving();
                                    if (date != null) {
                                        task.setLastDateSaving(date);
                                    }
                                } else {
                                    date = activity.taskHistoryService.getLastDateByTOD(activity.activity, historyTaskId);
                                    if (date.equals("Never"))
                                        date = activity.taskHistoryService.getLastDateByHistoryId(activity.activity, historyTaskId);
                                    if (date != null)
                                        task.setLastDateSaving(date);
                                }
                            }
                            task.setId(parentId);
                            task.setParentTaskId(parentId);
                            task.setHistoryTaskId(historyTaskId);
                            taskService.updateTask(activity.activity, task, parentId);
                            if (task.getTimeOfDay() != null && !task.getTimeOfDay().isEmpty()) {
                                timeOfDay = task.getTimeOfDay();
                            }
                        }
                        position++;
                    }
                }
                break;
            default:
                // The default mode expects params to hold the task id and then the category id.
                int taskId = params[0];
                int categoryId = params[1];
                this.activity.taskService.deleteTaskGroup(this.activity.activity, taskId);
                this.activity.categoryService.updateCategoryTaskCountsAndUsage(this.activity.activity, categoryId, null);
        }
        return null;
    }
}
