/*
 * Looks up each widget of the new-task form once and wires it to its listener, keeping the widgets
 * and the activity in public final fields so the listeners can reach them. The constructor must
 * run after the activity has set its layout, since findViewById returns null for views that are
 * not in the content view. Listeners receive either this holder or the activity itself, plus a
 * small integer that chooses their behavior.
 */
package app.listeners;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltevik.runmylife.NewTaskActivity;
import com.zaltevik.runmylife.R;

import app.fields.DaysFieldClickListener;

public final class TaskFormViews {
    /**
     * Listeners holding this object reach the activity's state through this field;
     * FieldTextWatcher, for example, reads the repeat number and the original start date from it.
     */
    public final NewTaskActivity activity;
    public final EditText taskName;
    public final EditText noOfDays;
    public final Spinner repeatSpinner;
    public final TextView dateValue;
    public final TextView dateLabel;
    public final TextView circle;
    public final TextView categoryName;
    public final View taskFinishedFrame;
    public final CheckBox taskFinished;
    public final TextView taskFinishedLabel;
    public final TextView repeatText;
    public final TextView repeatTextTime;
    public final View dateCancel;
    public final CheckBox anytimeCheckBox;
    public final CheckBox morningCheckBox;
    public final CheckBox afternoonCheckBox;
    public final CheckBox eveningCheckBox;
    public final CheckBox mondayCheckBox;
    public final CheckBox tuesdayCheckBox;
    public final CheckBox wednesdayCheckBox;
    public final CheckBox thursdayCheckBox;
    public final CheckBox fridayCheckBox;
    public final CheckBox saturdayCheckBox;
    public final CheckBox sundayCheckBox;

    public TaskFormViews(NewTaskActivity activity) {
        this.activity = activity;
        this.taskName = activity.findViewById(R.id.task_name);
        this.noOfDays = activity.findViewById(R.id.no_of_days);
        noOfDays.setOnClickListener(new DaysFieldClickListener(this, 4));
        this.repeatSpinner = activity.findViewById(R.id.repeat_value);
        this.dateValue = activity.findViewById(R.id.date_value);
        this.dateLabel = activity.findViewById(R.id.date_label);
        this.circle = activity.findViewById(R.id.circle);
        this.categoryName = activity.findViewById(R.id.category_name);
        this.taskFinishedFrame = activity.findViewById(R.id.task_finished_frame);
        this.taskFinished = activity.findViewById(R.id.task_finished);
        this.taskFinishedLabel = activity.findViewById(R.id.task_finished_label);
        this.repeatText = activity.findViewById(R.id.repeat_text);
        this.repeatTextTime = activity.findViewById(R.id.repeat_text_time);
        this.dateCancel = activity.findViewById(R.id.date_cancel);
        // Kinds 0 and 1 cast their owner to TaskFormViews, so this holder is passed. Those kinds
        // read only activity, noOfDays and the changed text, and all of these are set by this
        // point.
        noOfDays.addTextChangedListener(new FieldTextWatcher(0, this));
        dateValue.addTextChangedListener(new FieldTextWatcher(1, this));
        this.anytimeCheckBox = activity.findViewById(R.id.checkboxAnytime);
        this.morningCheckBox = activity.findViewById(R.id.checkboxMorning);
        this.afternoonCheckBox = activity.findViewById(R.id.checkboxAfternoon);
        this.eveningCheckBox = activity.findViewById(R.id.checkboxEvening);
        this.mondayCheckBox = activity.findViewById(R.id.checkboxMon);
        this.tuesdayCheckBox = activity.findViewById(R.id.checkboxTue);
        this.wednesdayCheckBox = activity.findViewById(R.id.checkboxWed);
        this.thursdayCheckBox = activity.findViewById(R.id.checkboxThu);
        this.fridayCheckBox = activity.findViewById(R.id.checkboxFri);
        this.saturdayCheckBox = activity.findViewById(R.id.checkboxSat);
        this.sundayCheckBox = activity.findViewById(R.id.checkboxSun);
        // The repeat spinner and the anytime box get this holder, while the checkboxes below get
        // the activity directly.
        repeatSpinner.setOnItemSelectedListener(new ItemSelectListener(1, this));
        anytimeCheckBox.setOnCheckedChangeListener(new AnytimeCheckedListener(this, 1));
        // Time-of-day boxes use mode 1 and weekday boxes mode 0 of the same listener class.
        morningCheckBox.setOnCheckedChangeListener(new RepeatDayCheckListener(activity, 1));
        afternoonCheckBox.setOnCheckedChangeListener(new RepeatDayCheckListener(activity, 1));
        eveningCheckBox.setOnCheckedChangeListener(new RepeatDayCheckListener(activity, 1));
        mondayCheckBox.setOnCheckedChangeListener(new RepeatDayCheckListener(activity, 0));
        tuesdayCheckBox.setOnCheckedChangeListener(new RepeatDayCheckListener(activity, 0));
        wednesdayCheckBox.setOnCheckedChangeListener(new RepeatDayCheckListener(activity, 0));
        thursdayCheckBox.setOnCheckedChangeListener(new RepeatDayCheckListener(activity, 0));
        fridayCheckBox.setOnCheckedChangeListener(new RepeatDayCheckListener(activity, 0));
        saturdayCheckBox.setOnCheckedChangeListener(new RepeatDayCheckListener(activity, 0));
        sundayCheckBox.setOnCheckedChangeListener(new RepeatDayCheckListener(activity, 0));
    }
}
