/*
 * Looks up the task history edit screen's widgets by id from the fragment's rootView once, in the
 * constructor, and keeps them as final fields so callers can reach each one without searching
 * again.
 */
package app.callbacks;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.ui.fragment.EditTaskHistoryFragment;

public final class EditTaskHistoryViews {
    /**
     * The fields are final and set only in the constructor, so a newly inflated rootView needs a
     * new instance of this class before these fields point at its views.
     */
    public final ImageButton dateIcon;
    public final TextView dateLabel;
    public final TextView dateValue;
    public final EditText minuteValue;
    public final TextView minuteLabel;
    public final ImageButton minutePlusOne;
    public final ImageButton minuteMinusOne;
    public final EditText noteValue;
    public final EditText secondsValue;
    public final TextView secondsLabel;
    public final ImageButton secondPlusOne;
    public final ImageButton secondMinusOne;
    public final ImageButton timeIcon;
    public final TextView timeLabel;

    /**
     * fragment.rootView must already be inflated when this runs. findViewById returns null for any
     * id missing from that view, and the final field then stays null for the life of this object.
     */
    public EditTaskHistoryViews(EditTaskHistoryFragment fragment) {
        this.dateLabel = fragment.rootView.findViewById(R.id.date_label);
        this.dateValue = fragment.rootView.findViewById(R.id.date_value);
        this.dateIcon = fragment.rootView.findViewById(R.id.date_icon);
        this.timeIcon = fragment.rootView.findViewById(R.id.time_icon);
        this.timeLabel = fragment.rootView.findViewById(R.id.time_label);
        this.minuteLabel = fragment.rootView.findViewById(R.id.minute_label);
        this.minuteValue = fragment.rootView.findViewById(R.id.minute_value);
        this.minutePlusOne = fragment.rootView.findViewById(R.id.minute_plus_one);
        this.minuteMinusOne = fragment.rootView.findViewById(R.id.minute_minus_one);
        this.secondsLabel = fragment.rootView.findViewById(R.id.seconds_label);
        this.secondsValue = fragment.rootView.findViewById(R.id.seconds_value);
        this.secondPlusOne = fragment.rootView.findViewById(R.id.second_plus_one);
        this.secondMinusOne = fragment.rootView.findViewById(R.id.second_minus_one);
        this.noteValue = fragment.rootView.findViewById(R.id.note_value);
    }
}
