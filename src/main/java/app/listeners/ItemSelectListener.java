package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zaltevik.runmylife.NewMasterTaskActivity;
import com.zaltevik.runmylife.NewTaskActivity;
import com.zaltevik.runmylife.R;

import app.forms.MasterTaskFormViews;

/**
 * `kind` 0 handles the master-task form; any other value handles the task form.
 */
public final class ItemSelectListener implements AdapterView.OnItemSelectedListener {

    public final int kind;
    public final Object target;

    public ItemSelectListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, android.view.View view, int addedPosition, long id) {
        // There are 7 days per week. A day count is converted to weeks only when it divides
        // exactly.
        int step = 7;
        int num = 0;

        switch (this.kind) {
            case 0:
                MasterTaskFormViews masterTaskFormViews = (MasterTaskFormViews)this.target;
                if (!((EditText)masterTaskFormViews.repeatInput).getText().toString().equals(((NewMasterTaskActivity)masterTaskFormViews.activity).getString(R.string.no_repeat_text))) {
                    try {
                        // Text that isn't a number leaves `num` at 0.
                        num = Integer.valueOf(((EditText)masterTaskFormViews.repeatInput).getText().toString());
                    } catch (NumberFormatException ignored) {
                    }
                }

                // This runs when the item with id 1 is chosen: 14 becomes 2, and 0 (including
                // empty or non-numeric text) is shown as the no-repeat text. A count such as 10 is
                // left unchanged.
                if (id == 1L && num % step == 0) {
                    num /= step;
                    if (num == 0) {
                        ((EditText)((NewMasterTaskActivity)masterTaskFormViews.activity).binding.repeatInput).setText(((NewMasterTaskActivity)masterTaskFormViews.activity).getString(R.string.no_repeat_text));
                    } else {
                        ((EditText)((NewMasterTaskActivity)masterTaskFormViews.activity).binding.repeatInput).setText(String.valueOf(num));
                    }
                }

                NewMasterTaskActivity.updateRepeatText((NewMasterTaskActivity)masterTaskFormViews.activity);
                break;
            default:
                TaskFormViews taskFormViews = (TaskFormViews)this.target;
                ((NewTaskActivity)taskFormViews.activity).unusedMode = ((NewTaskActivity)taskFormViews.activity).repeatMode;
                ((NewTaskActivity)taskFormViews.activity).repeatMode = addedPosition;
                String repeatCountAsString = taskFormViews.noOfDays.getText().toString();
                int repeatCount = 0;
                if (!repeatCountAsString.equals(((NewTaskActivity)taskFormViews.activity).getString(R.string.no_repeat_text))) {
                    // Any repeat text starts at 1, so unparsable text stays 1 and is not
                    // converted. Only the no-repeat text gives 0.
                    repeatCount = 1;
                    try {
                        repeatCountAsString = ((TaskFormViews)this.target).noOfDays.getText().toString();
                        repeatCount = Integer.valueOf(repeatCountAsString);
                    } catch (NumberFormatException ignored) {
                    }
                }
                // For the item with id 1, a count divisible by 7 becomes weeks, with 0 raised to
                // 1. The weekday boxes are then shown. When the previous position was 1, all
                // weekday boxes are hidden and unchecked, in both the fields and the views. The id
                // and the position are both compared with 1.
                if (id == 1L) {
                    if (repeatCount % step == 0) {
                        int weeks = repeatCount / step;
                        if (weeks == 0) {
                            weeks = 1;
                        }
                        ((NewTaskActivity)taskFormViews.activity).v.noOfDays.setText(String.valueOf(weeks));
                        // A default due date is set here so a weekday can be ticked from it just
                        // below.
                        if (((NewTaskActivity)taskFormViews.activity).startDate == null) {
                            ((NewTaskActivity)taskFormViews.activity).setDefaultStartDate();
                        }
                    }
                    String chosenNoRepeateDate = ((NewTaskActivity)taskFormViews.activity).startDate;
                    if (chosenNoRepeateDate != null) {
                        // The weekday of the due date is ticked.
                        int chosenDay = ((NewTaskActivity)taskFormViews.activity).dateService.getDayOfTheWeekInteger(chosenNoRepeateDate);
                        ((NewTaskActivity)taskFormViews.activity).checkDay(chosenDay);
                    }
                    ((NewTaskActivity)taskFormViews.activity).v.mondayCheckBox.setVisibility(View.VISIBLE);
                    ((NewTaskActivity)taskFormViews.activity).v.tuesdayCheckBox.setVisibility(View.VISIBLE);
                    ((NewTaskActivity)taskFormViews.activity).v.wednesdayCheckBox.setVisibility(View.VISIBLE);
                    ((NewTaskActivity)taskFormViews.activity).v.thursdayCheckBox.setVisibility(View.VISIBLE);
                    ((NewTaskActivity)taskFormViews.activity).v.fridayCheckBox.setVisibility(View.VISIBLE);
                    ((NewTaskActivity)taskFormViews.activity).v.saturdayCheckBox.setVisibility(View.VISIBLE);
                    ((NewTaskActivity)taskFormViews.activity).v.sundayCheckBox.setVisibility(View.VISIBLE);
                } else if ( ((NewTaskActivity)taskFormViews.activity).unusedMode == 1) {
                    ((NewTaskActivity)taskFormViews.activity).v.mondayCheckBox.setVisibility(View.GONE);
                    ((NewTaskActivity)taskFormViews.activity).v.tuesdayCheckBox.setVisibility(View.GONE);
                    ((NewTaskActivity)taskFormViews.activity).v.wednesdayCheckBox.setVisibility(View.GONE);
                    ((NewTaskActivity)taskFormViews.activity).v.thursdayCheckBox.setVisibility(View.GONE);
                    ((NewTaskActivity)taskFormViews.activity).v.fridayCheckBox.setVisibility(View.GONE);
                    ((NewTaskActivity)taskFormViews.activity).v.saturdayCheckBox.setVisibility(View.GONE);
                    ((NewTaskActivity)taskFormViews.activity).v.sundayCheckBox.setVisibility(View.GONE);
                    ((NewTaskActivity)taskFormViews.activity).monday = false;
                    ((NewTaskActivity)taskFormViews.activity).v.mondayCheckBox.setChecked(false);
                    ((NewTaskActivity)taskFormViews.activity).tuesday = false;
                    ((NewTaskActivity)taskFormViews.activity).v.tuesdayCheckBox.setChecked(false);
                    ((NewTaskActivity)taskFormViews.activity).wednesday = false;
                    ((NewTaskActivity)taskFormViews.activity).v.wednesdayCheckBox.setChecked(false);
                    ((NewTaskActivity)taskFormViews.activity).thursday = false;
                    ((NewTaskActivity)taskFormViews.activity).v.thursdayCheckBox.setChecked(false);
                    ((NewTaskActivity)taskFormViews.activity).friday = false;
                    ((NewTaskActivity)taskFormViews.activity).v.fridayCheckBox.setChecked(false);
                    ((NewTaskActivity)taskFormViews.activity).saturday = false;
                    ((NewTaskActivity)taskFormViews.activity).v.saturdayCheckBox.setChecked(false);
                    ((NewTaskActivity)taskFormViews.activity).sunday = false;
                    ((NewTaskActivity)taskFormViews.activity).v.sundayCheckBox.setChecked(false);
                }
                ((NewTaskActivity)taskFormViews.activity).updateRepeatText();
                break;
        }

    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {}

}
