package databinding;

import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.TaskHistoryListActivity;

/**
 * Views of the task history header in activity_task_history: the task name, the category badge,
 * the summary message and the save button of the edit screen.
 */
public final class TaskHistoryHeaderBinding {
    public final TextView taskName;
    public final TextView categoryCode;
    public final TextView messages;
    public final FloatingActionButton saveButton;

    public TaskHistoryHeaderBinding(TaskHistoryListActivity activity) {
        taskName = activity.findViewById(R.id.task_name);
        categoryCode = activity.findViewById(R.id.circle);
        messages = activity.findViewById(R.id.messages);
        saveButton = activity.findViewById(R.id.save_button);
    }
}
