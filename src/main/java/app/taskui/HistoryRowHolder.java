/*
 * Looks up the views of one task history row once from the given row view, so an adapter can fill
 * them without repeated findViewById calls. These are the completed-date, note and time text, the
 * edit frame, and the edit and delete buttons.
 */
package app.taskui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltevik.runmylife.R;

public final class HistoryRowHolder {
    public final FrameLayout editFrame;
    public final TextView completedDate;
    public final ImageButton editButton;
    public final ImageButton deleteButton;
    public final TextView note;
    public final TextView time;

    public HistoryRowHolder(View view) {
        editFrame = view.findViewById(R.id.edit_history_frame);
        completedDate = view.findViewById(R.id.completed_date_value);
        editButton = view.findViewById(R.id.edit_history);
        deleteButton = view.findViewById(R.id.delete_history);
        note = view.findViewById(R.id.task_history_note);
        time = view.findViewById(R.id.task_history_time);
    }
}
