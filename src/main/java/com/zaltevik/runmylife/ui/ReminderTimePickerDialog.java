package com.zaltevik.runmylife.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zaltevik.runmylife.ui.fragment.SettingsFragment;

import java.util.Calendar;

import timepicker.TimeSelectionCallback;

/**
 * Picks the daily reminder time. It opens at the "hour" and "minute" arguments, or at the current
 * time without them, and hands the picked time to its parent fragment.
 */
public class ReminderTimePickerDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        Bundle args = getArguments();
        if (args != null) {
            hour = args.getInt("hour", hour);
            minute = args.getInt("minute", minute);
        }
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        ((TimeSelectionCallback) requireParentFragment()).sendTimeBack(hourOfDay, minute);
    }

    /**
     * A cancelled picker lets the next click open it again.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        ((SettingsFragment) requireParentFragment()).pendingTimeRequest = 0;
    }
}
