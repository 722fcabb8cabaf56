/*
 * Looks up, once from the item view, the views of a task row that carries a section header. These
 * are the row and header layout, the header text, and the task's circle, name, frequency,
 * last-done, next-due, time, time-of-day and total-time text. An adapter can then show or hide the
 * header and fill the fields without repeated lookups.
 */
package app.taskui;

import android.view.View;
import android.widget.TextView;

import com.zaltevik.runmylife.R;

public final class TaskHeaderRowHolder {
    public final TextView taskName;
    public final TextView frequency;
    public final TextView lastDone;
    public final TextView nextDue;
    public final TextView circle;
    public final TextView header;
    public final TextView time;
    public final TextView timeOfDay;
    public final TextView totalTime;
    public final View headerLayout;
    public final View row;

    public TaskHeaderRowHolder(View itemView) {
        row = itemView.findViewById(R.id.row_task_all);
        headerLayout = itemView.findViewById(R.id.header_layout);
        circle = itemView.findViewById(R.id.circle);
        taskName = itemView.findViewById(R.id.task_name);
        frequency = itemView.findViewById(R.id.task_frequency);
        lastDone = itemView.findViewById(R.id.task_last);
        nextDue = itemView.findViewById(R.id.task_next);
        header = itemView.findViewById(R.id.task_header);
        time = itemView.findViewById(R.id.task_time);
        totalTime = itemView.findViewById(R.id.total_time);
        timeOfDay = itemView.findViewById(R.id.task_time_of_day);
    }
}
