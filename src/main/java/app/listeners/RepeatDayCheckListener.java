/*
 * Handles checkbox changes on the new-task screen: `kind` 0 covers the seven weekday boxes, and
 * any other value covers the morning, afternoon and evening boxes. A weekday change records the
 * day on the activity, then looks for the first ticked day in the week from the start date and
 * moves the start date onto a ticked day when needed. Each branch refreshes its summary text
 * afterwards.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.zaltevik.runmylife.NewTaskActivity;
import com.zaltevik.runmylife.R;

public final class RepeatDayCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final NewTaskActivity activity;
    public final int kind;

    public RepeatDayCheckListener(NewTaskActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    // Day of the week of the first repeat day within a week from the start date, or -1 if none
    private static int getFirstCheckedDayOfWeek (NewTaskActivity activity) {
        // Offsets 0 to 6 cover exactly one week, so each weekday is tried once; for example, with
        // a Wednesday start and only Friday ticked, offset 2 matches and Friday's weekday number
        // is returned.
        for (int offset = 0; offset < 7; offset++) {
            String date = activity.dateService.dateAdd(activity.startDate, offset);
            if (activity.isDayChecked(date)) {
                return activity.dateService.getDayOfTheWeekInteger(date);
            }
        }
        return -1;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

        switch (this.kind) {
            default:
                switch (compoundButton.getId()) {
                    case R.id.checkboxAfternoon:
                        this.activity.setAfternoon(checked);
                        break;
                    case R.id.checkboxEvening:
                        this.activity.setEvening(checked);
                        break;
                    case R.id.checkboxMorning:
                        this.activity.setMorning(checked);
                        break;
                }

                // A box id not matched above still refreshes the times-of-day text.
                this.activity.updateTimesOfDayText();
                break;
            case 0:
                switch (compoundButton.getId()) {
                    case R.id.checkboxFri:
                        this.activity.friday = checked;
                        break;
                    case R.id.checkboxMon:
                        this.activity.monday = checked;
                        break;
                    case R.id.checkboxSat:
                        this.activity.saturday = checked;
                        break;
                    case R.id.checkboxSun:
                        this.activity.sunday = checked;
                        break;
                    case R.id.checkboxThu:
                        this.activity.thursday = checked;
                        break;
                    case R.id.checkboxTue:
                        this.activity.tuesday = checked;
                        break;
                    case R.id.checkboxWed:
                        this.activity.wednesday = checked;
                        break;
                }

                int dayOfWeek;
                // The day flag was recorded above, so the scan here already sees the box that just
                // changed.
                if (this.activity.startDate != null) {
                    dayOfWeek = getFirstCheckedDayOfWeek(this.activity);
                } else {
                    // Without a start date, the current date's weekday is used instead of a scan.
                    dayOfWeek = this.activity.dateService.getDayOfTheWeekInteger(this.activity.dateService.getCurrentDate());
                }

                // No ticked day falls within a week of the start. A new task (`taskId` -1)
                // resets its due date, while an edited task falls back to its start date.
                if (dayOfWeek == -1) {
                    if (this.activity.taskId == -1) {
                        this.activity.setTodayAsStartDate();
                    } else {
                        this.activity.startDate = this.activity.startDate;
                    }
                } else if (this.activity.startDate != null) {
                    // A start date that is itself a ticked day is kept unchanged.
                    if (!this.activity.isDayChecked(this.activity.startDate)) {
                        if (this.activity.taskId != -1) {
                            this.activity.startDate = this.activity.dateService.getNextDayOfWeek(dayOfWeek, this.activity.startDate);
                        }

                        if (this.activity.startDate == null) {
                            this.activity.startDate = this.activity.startDate;
                        } else {
                            // Otherwise getNextDayOfWeek is given the weekday found by the scan
                            // and the current start date.
                            this.activity.startDate = this.activity.dateService.getNextDayOfWeek(dayOfWeek, this.activity.startDate);
                        }
                    } else {
                        this.activity.startDate = this.activity.startDate;
                    }
                }

                // The displayed date is refreshed from `startDate` whichever branch ran.
                this.activity.views.dateValue.setText(this.activity.dateService.formatDateForDisplay(this.activity.startDate));
                // The repeat summary is rebuilt after the day flags and start date are final.
                this.activity.updateRepeatText();
                break;
        }
    }
}
