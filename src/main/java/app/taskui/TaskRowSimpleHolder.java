/*
 * Looks up a basic task row's views once from the item view, so an adapter can fill them per
 * position without repeated lookups. These are the whole row, the circle, and the name, frequency,
 * last-done and next-due text.
 */
package app.taskui;

import android.view.View;
import android.widget.TextView;

import com.zaltevik.runmylife.R;

public final class TaskRowSimpleHolder {
    public final TextView taskName;
    public final TextView frequency;
    public final TextView lastDone;
    public final TextView nextDue;
    public final TextView circle;
    public final View rowAll;

    public TaskRowSimpleHolder(View itemView) {
        rowAll = itemView.findViewById(R.id.row_task_all);
        circle = itemView.findViewById(R.id.circle);
        taskName = itemView.findViewById(R.id.task_name);
        frequency = itemView.findViewById(R.id.task_frequency);
        lastDone = itemView.findViewById(R.id.task_last);
        nextDue = itemView.findViewById(R.id.task_next);
    }
}
