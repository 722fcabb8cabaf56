/*
 * Reacts to edits in the task and master task forms, with the integer kind choosing what happens
 * after each change. Kind 0 puts the no-repeat text into the task form's days field when the
 * activity's repeat number is 0, then refreshes the repeat summary. Kind 1 records whether the
 * shown start date differs from the original. Every other kind does the kind 0 step on the master
 * task form.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zaltevik.runmylife.NewMasterTaskActivity;
import com.zaltevik.runmylife.NewTaskActivity;
import com.zaltevik.runmylife.R;

import app.forms.MasterTaskFormViews;

public final class FieldTextWatcher implements TextWatcher {

    private final Object owner;
    /**
     * Kind also decides how owner is cast: kinds 0 and 1 need a TaskFormViews and any other kind a
     * MasterTaskFormViews, or the cast throws ClassCastException.
     */
    private final int kind;

    public FieldTextWatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 0:
                TaskFormViews views = (TaskFormViews) owner;
                NewTaskActivity activity = views.activity;
                int repeatNumber = activity.getRepeatNumber();
                // The text is compared before setText because setText fires this watcher again;
                // once the field already holds the no-repeat string the check fails and the
                // recursion stops.
                if (repeatNumber != -1 && repeatNumber == 0 && !views.noOfDays.getText().toString().equals(activity.getString(R.string.no_repeat_text))) {
                    views.noOfDays.setText(activity.getString(R.string.no_repeat_text));
                }
                activity.updateRepeatText();
                return;
            case 1:
                TaskFormViews dateViews = (TaskFormViews) owner;
                // Typing back the original date's display text sets dateChanged to false again.
                dateViews.activity.dateChanged = !s.toString().equals(dateViews.activity.dateService.formatDateForDisplay(dateViews.activity.originalStartDate));
                return;
            default:
                MasterTaskFormViews masterViews = (MasterTaskFormViews) owner;
                NewMasterTaskActivity masterActivity = masterViews.activity;
                int masterRepeatNumber = masterActivity.getRepeatNumber();
                if (masterRepeatNumber != -1 && masterRepeatNumber == 0 && !((EditText) masterViews.repeatInput).getText().toString().equals(masterActivity.getString(R.string.no_repeat_text))) {
                    ((EditText) masterViews.repeatInput).setText(masterActivity.getString(R.string.no_repeat_text));
                }
                NewMasterTaskActivity.updateRepeatText(masterActivity);
        }
    }

}
