/*
 * Looks up a master task row's views once from the item view, so an adapter can fill them and show
 * or hide them per position. These are the row itself, the circle, the name, frequency and status
 * text, and the header text with its layout.
 */
package app.taskui;

import android.view.View;
import android.widget.TextView;

import com.zaltevik.runmylife.R;

public final class MasterTaskRowHolder {
    public final TextView taskName;
    public final TextView frequency;
    public final TextView status;
    public final TextView circle;
    public final TextView header;
    public final View headerLayout;
    public final View row;

    public MasterTaskRowHolder(View itemView) {
        row = itemView.findViewById(R.id.row_task_master_task);
        circle = itemView.findViewById(R.id.circle);
        taskName = itemView.findViewById(R.id.task_name);
        frequency = itemView.findViewById(R.id.task_frequency);
        status = itemView.findViewById(R.id.task_status);
        headerLayout = itemView.findViewById(R.id.header_layout);
        header = itemView.findViewById(R.id.task_header);
    }
}
