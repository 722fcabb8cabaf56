/*
 * Reacts to a new choice in the repeat-unit spinner of two task forms, with `kind` 0 for the
 * master task form and any other value for the task form. When the unit with id 1 is chosen and
 * the repeat count is a whole number of weeks, the count is rewritten in weeks. The task form also
 * shows the weekday checkboxes while that unit is selected, and hides and clears them when the
 * user leaves it. Both branches end by refreshing the repeat summary text.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zaltevik.runmylife.NewMasterTaskActivity;
import com.zaltevik.runmylife.R;

import app.forms.MasterTaskFormViews;

public final class ItemSelectListener implements AdapterView.OnItemSelectedListener {

    public final int kind;
    public final Object target;

    public ItemSelectListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, android.view.View view, int position, long id) {
        int daysPerWeek = 7;
        // Stays 0 when the field shows the no-repeat text or holds text that is not an integer.
        int num = 0;

        switch (this.kind) {
            case 0:
                MasterTaskFormViews masterTaskFormViews = (MasterTaskFormViews)this.target;
                if (!((EditText)masterTaskFormViews.repeatInput).getText().toString().equals(masterTaskFormViews.activity.getString(R.string.no_repeat_text))) {
                    try {
                        num = Integer.valueOf(((EditText)masterTaskFormViews.repeatInput).getText().toString());
                    } catch (NumberFormatException ignored) {
                    }
                }

                // For example, 14 becomes 2 and 0 shows the no-repeat text, while 10 is left as it
                // is because 10 % 7 is 3.
                if (id == 1L && num % daysPerWeek == 0) {
                    num /= daysPerWeek;
                    if (num == 0) {
                        ((EditText)masterTaskFormViews.activity.binding.repeatInput).setText(masterTaskFormViews.activity.getString(R.string.no_repeat_text));
                    } else {
                        ((EditText)masterTaskFormViews.activity.binding.repeatInput).setText(String.valueOf(num));
                    }
                }

                NewMasterTaskActivity.updateRepeatText(masterTaskFormViews.activity);
                break;
            default:
                TaskFormViews taskFormViews = (TaskFormViews)this.target;
                // The old mode is saved before it is overwritten, because the check further down
                // needs to know whether the weekly mode is being left.
                taskFormViews.activity.previousRepeatMode = taskFormViews.activity.repeatMode;
                taskFormViews.activity.repeatMode = position;
                String repeatCountAsString = taskFormViews.noOfDays.getText().toString();
                int repeatCount = 0;
                if (!repeatCountAsString.equals(taskFormViews.activity.getString(R.string.no_repeat_text))) {
                    // A count that is not the no-repeat text starts at 1, and stays 1 when parsing
                    // fails.
                    repeatCount = 1;
                    try {
                        repeatCountAsString = taskFormViews.noOfDays.getText().toString();
                        repeatCount = Integer.valueOf(repeatCountAsString);
                    } catch (NumberFormatException ignored) {
                    }
                }
                if (id == 1L) {
                    if (repeatCount % daysPerWeek == 0) {
                        int weeks = repeatCount / daysPerWeek;
                        // Unlike the master form, a count of 0 is shown as 1 week rather than as
                        // no repeat; for example, 21 becomes 3.
                        if (weeks == 0) {
                            weeks = 1;
                        }
                        taskFormViews.activity.views.noOfDays.setText(String.valueOf(weeks));
                        // A start date is set if missing, so that its weekday can be ticked just
                        // below.
                        if (taskFormViews.activity.startDate == null) {
                            taskFormViews.activity.setDefaultStartDate();
                        }
                    }
                    String startDate = taskFormViews.activity.startDate;
                    if (startDate != null) {
                        int chosenDay = taskFormViews.activity.dateService.getDayOfTheWeekInteger(startDate);
                        // Pre-ticks the checkbox for the start date's weekday.
                        taskFormViews.activity.checkDay(chosenDay);
                    }
                    // While the weekly unit is chosen, all seven day checkboxes are shown.
                    taskFormViews.activity.views.mondayCheckBox.setVisibility(View.VISIBLE);
                    taskFormViews.activity.views.tuesdayCheckBox.setVisibility(View.VISIBLE);
                    taskFormViews.activity.views.wednesdayCheckBox.setVisibility(View.VISIBLE);
                    taskFormViews.activity.views.thursdayCheckBox.setVisibility(View.VISIBLE);
                    taskFormViews.activity.views.fridayCheckBox.setVisibility(View.VISIBLE);
                    taskFormViews.activity.views.saturdayCheckBox.setVisibility(View.VISIBLE);
                    taskFormViews.activity.views.sundayCheckBox.setVisibility(View.VISIBLE);
                } else if ( taskFormViews.activity.previousRepeatMode == 1) {
                    taskFormViews.activity.views.mondayCheckBox.setVisibility(View.GONE);
                    taskFormViews.activity.views.tuesdayCheckBox.setVisibility(View.GONE);
                    taskFormViews.activity.views.wednesdayCheckBox.setVisibility(View.GONE);
                    taskFormViews.activity.views.thursdayCheckBox.setVisibility(View.GONE);
                    taskFormViews.activity.views.fridayCheckBox.setVisibility(View.GONE);
                    taskFormViews.activity.views.saturdayCheckBox.setVisibility(View.GONE);
                    taskFormViews.activity.views.sundayCheckBox.setVisibility(View.GONE);
                    // Each day's field on the activity is cleared together with its checkbox, so
                    // the two stay consistent.
                    taskFormViews.activity.monday = false;
                    taskFormViews.activity.views.mondayCheckBox.setChecked(false);
                    taskFormViews.activity.tuesday = false;
                    taskFormViews.activity.views.tuesdayCheckBox.setChecked(false);
                    taskFormViews.activity.wednesday = false;
                    taskFormViews.activity.views.wednesdayCheckBox.setChecked(false);
                    taskFormViews.activity.thursday = false;
                    taskFormViews.activity.views.thursdayCheckBox.setChecked(false);
                    taskFormViews.activity.friday = false;
                    taskFormViews.activity.views.fridayCheckBox.setChecked(false);
                    taskFormViews.activity.saturday = false;
                    taskFormViews.activity.views.saturdayCheckBox.setChecked(false);
                    taskFormViews.activity.sunday = false;
                    taskFormViews.activity.views.sundayCheckBox.setChecked(false);
                }
                taskFormViews.activity.updateRepeatText();
                break;
        }

    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {}

}
