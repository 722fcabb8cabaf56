package app.listeners;

import android.widget.CompoundButton;

/**
 * Listener of the "anytime" box of the task form. Anytime means no set time of day, so ticking it
 * unticks morning, afternoon and evening.
 */
public final class AnytimeCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final TaskFormViews views;
    public final int kind;

    public AnytimeCheckedListener(TaskFormViews views, int kind) {
        this.views = views;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            views.activity.setMorning(false);
            views.activity.setAfternoon(false);
            views.activity.setEvening(false);
            views.activity.updateTimesOfDayText();
        }
    }
}
