package app.callbacks;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.ui.fragment.EditTaskHistoryFragment;

/**
 * Looks up the edit fields once from the fragment's rootView. rootView must be set before this is
 * built, or the first lookup throws NullPointerException. An id missing from the layout leaves
 * that field null. A view of another type makes its cast throw ClassCastException.
 */
public final class EditTaskHistoryViews {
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

    public EditTaskHistoryViews(EditTaskHistoryFragment editTaskHistoryFragment) {
        this.dateLabel = (TextView) editTaskHistoryFragment.rootView.findViewById(R.id.date_label);
        this.dateValue = (TextView) editTaskHistoryFragment.rootView.findViewById(R.id.date_value);
        this.dateIcon = (ImageButton) editTaskHistoryFragment.rootView.findViewById(R.id.date_icon);
        this.timeIcon = (ImageButton) editTaskHistoryFragment.rootView.findViewById(R.id.time_icon);
        this.timeLabel = (TextView) editTaskHistoryFragment.rootView.findViewById(R.id.time_label);
        this.minuteLabel = (TextView) editTaskHistoryFragment.rootView.findViewById(R.id.minute_label);
        this.minuteValue = (EditText) editTaskHistoryFragment.rootView.findViewById(R.id.minute_value);
        this.minutePlusOne = (ImageButton) editTaskHistoryFragment.rootView.findViewById(R.id.minute_plus_one);
        this.minuteMinusOne = (ImageButton) editTaskHistoryFragment.rootView.findViewById(R.id.minute_minus_one);
        this.secondsLabel = (TextView) editTaskHistoryFragment.rootView.findViewById(R.id.seconds_label);
        this.secondsValue = (EditText) editTaskHistoryFragment.rootView.findViewById(R.id.seconds_value);
        this.secondPlusOne = (ImageButton) editTaskHistoryFragment.rootView.findViewById(R.id.second_plus_one);
        this.secondMinusOne = (ImageButton) editTaskHistoryFragment.rootView.findViewById(R.id.second_minus_one);
        this.noteValue = (EditText) editTaskHistoryFragment.rootView.findViewById(R.id.note_value);
    }
}
