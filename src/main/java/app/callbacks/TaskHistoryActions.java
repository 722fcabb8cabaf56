/*
 * Contract to delete one or all history entries, edit one, and request an average for a day count.
 */
package app.callbacks;

import com.zaltevik.runmylife.data.TaskHistory;

public interface TaskHistoryActions {
    void deleteTaskHistory(Integer id, String completionType, int taskId);
    void editTaskHistory(TaskHistory taskHistory);
    void deleteAllTaskHistory();
    void getAverageDaysCompletion(int days);
}
