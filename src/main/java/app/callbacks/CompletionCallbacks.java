/*
 * Contract to receive a completion date as text plus Calendar, and a TaskHistory.
 */
package app.callbacks;

import com.zaltevik.runmylife.data.TaskHistory;

import java.util.Calendar;

public interface CompletionCallbacks {
    void updateCompletionDate(String date, Calendar calendar);

    void updateTaskHistory(TaskHistory taskHistory);
}
