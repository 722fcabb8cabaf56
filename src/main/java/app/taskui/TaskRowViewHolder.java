/*
 * Looks up a task row's views once from the item view. These are the whole row, the circle, and
 * the name, frequency, last-done, next-due, time and time-of-day text. Compared with
 * TaskRowSimpleHolder it adds the two time fields, and unlike TaskHeaderRowHolder it has no header
 * or total-time view.
 */
package app.taskui;

import android.view.View;
import android.widget.TextView;

import com.zaltevik.runmylife.R;

public final class TaskRowViewHolder {
    public final TextView taskName;
    public final TextView frequency;
    public final TextView lastDone;
    public final TextView nextDue;
    public final TextView circle;
    public final TextView time;
    public final TextView timeOfDay;
    public final View rowAll;

    public TaskRowViewHolder(View itemView) {
        rowAll = itemView.findViewById(R.id.row_task_all);
        circle = itemView.findViewById(R.id.circle);
        taskName = itemView.findViewById(R.id.task_name);
        frequency = itemView.findViewById(R.id.task_frequency);
        lastDone = itemView.findViewById(R.id.task_last);
        nextDue = itemView.findViewById(R.id.task_next);
        time = itemView.findViewById(R.id.task_time);
        timeOfDay = itemView.findViewById(R.id.task_time_of_day);
    }
}
