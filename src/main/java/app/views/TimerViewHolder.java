/*
 * Finds the timer dialog's views once and binds its buttons to TimerClickListener objects that all
 * share this holder as their way back to the fragment and views.
 */
package app.views;

import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.ui.fragment.TimerFragment;

import app.callbacks.TimerClickListener;

/**
 * The views of the timer dialog, looked up once in the fragment's view, with the click listeners
 * of its three buttons: 0 play/pause, 1 reset, 2 finish and save.
 */
public final class TimerViewHolder {
    public final TimerFragment fragment;
    public final FloatingActionButton playButton;
    public final Chronometer chronometer;
    public final TextView noteText;
    public final TextView taskName;
    public final TextView categoryCode;

    public TimerViewHolder(TimerFragment fragment) {
        this.fragment = fragment;
        // fragment.view must already hold the inflated layout when this runs; a null view fails on
        // the first lookup.
        View view = fragment.view;
        playButton = view.findViewById(R.id.timer_play);
        chronometer = view.findViewById(R.id.chronometer);
        noteText = view.findViewById(R.id.timer_note);
        taskName = view.findViewById(R.id.task_name);
        categoryCode = view.findViewById(R.id.circle);
        // Listeners are attached last, after every field is set, so a click reads filled fields;
        // reset and done are bound but not kept as fields.
        playButton.setOnClickListener(new TimerClickListener(this, 0));
        view.findViewById(R.id.timer_reset).setOnClickListener(new TimerClickListener(this, 1));
        view.findViewById(R.id.timer_done).setOnClickListener(new TimerClickListener(this, 2));
    }
}
