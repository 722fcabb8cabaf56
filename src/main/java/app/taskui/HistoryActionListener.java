/*
 * Host callbacks for deleting or editing a task history entry.
 */
package app.taskui;

import com.zaltevik.runmylife.data.TaskHistory;

public interface HistoryActionListener {

    void deleteTaskHistory(Integer id, String completionType, int taskId);

    void editTaskHistory(TaskHistory history);

}
