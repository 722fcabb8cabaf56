/*
 * Shows a date picker for a completion date and passes the result to the host activity, which must
 * implement CompletionCallbacks. A date for which daysFromToday is negative is refused with an
 * alert. An accepted date goes one of two ways, chosen by the update flag. With update set, a full
 * TaskHistory is built from the ids, time and note carried in the arguments and handed to
 * updateTaskHistory; otherwise only the saving-format date and the calendar go to
 * updateCompletionDate. onCreateDialog reads the arguments into the fields before onDateSet uses
 * them.
 */
package com.zaltevik.runmylife.ui.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.util.UtilDateService;

import app.listeners.DialogCancelListener;

import util.ErrorMessages;

import java.util.Calendar;

import app.callbacks.CompletionCallbacks;

public class DatePickerHistoryFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final int DEFAULT_VALUE = 0;
    /**
     * The three ids start at -1, but onCreateDialog overwrites them with Bundle.getInt, which
     * yields 0 when the short factory left the key out.
     */
    public Integer taskHistoryId = -1;
    public Integer taskId = -1;
    public Integer historyTaskId = -1;
    public CompletionCallbacks callbacks;
    public final UtilDateService dateService = new UtilDateService();
    public Integer timeSeconds = DEFAULT_VALUE;
    public String note = null;
    public boolean update = false;

    /**
     * Carries only the date and the flag; with update false, onDateSet needs no ids, time or note.
     */
    public static DatePickerHistoryFragment newInstance(int year, int month, int day, boolean update) {
        DatePickerHistoryFragment fragment = new DatePickerHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        args.putBoolean("update", update);
        fragment.setArguments(args);
        return fragment;
    }

    public static DatePickerHistoryFragment newInstance(int year, int month, int day, int taskHistoryId, int taskId, int historyTaskId, int timeSeconds, String note, boolean update) {
        DatePickerHistoryFragment fragment = new DatePickerHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        args.putInt("taskHistoryId", taskHistoryId);
        args.putInt("taskId", taskId);
        args.putInt("historyTaskId", historyTaskId);
        args.putInt("timeSeconds", timeSeconds);
        args.putString("note", note);
        args.putBoolean("update", update);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbacks = (CompletionCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement HistoryDatePickerFragment callbacks"));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // used when entering a completion date
        int year = DEFAULT_VALUE;
        int month = DEFAULT_VALUE;
        int day = DEFAULT_VALUE;
        Bundle args = getArguments();
        if (args != null) {
            year = args.getInt("year");
            month = args.getInt("month");
            day = args.getInt("day");
            taskHistoryId = args.getInt("taskHistoryId");
            taskId = args.getInt("taskId");
            historyTaskId = args.getInt("historyTaskId");

            // These three keep their field defaults when absent; a note put as null still counts
            // as present and reads back as null.
            if (args.containsKey("timeSeconds")) { timeSeconds = args.getInt("timeSeconds"); }
            if (args.containsKey("note")) { note = args.getString("note"); }
            if (args.containsKey("update")) { update = args.getBoolean("update"); }
        }
        // Month is zero-based here, as DatePickerDialog expects; with no arguments the picker
        // opens on year 0, month 0, day 0.
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Dates chosen while the picker is not on screen are ignored.
        if (view.isShown()) {
            final Calendar calendar = Calendar.getInstance();
            // Only the date fields change; the calendar keeps the current time of day.
            calendar.set(year, month, day);
            String completionDateSaving = dateService.formatDateForSaving(year, month, day);

            //Notify if completion date is set in the future
            long daysFromToday = dateService.daysFromToday(completionDateSaving);
            // A result of exactly 0 is accepted along with positive ones; only a negative count
            // falls through to the alert.
            if (daysFromToday >= 0L) {
                // create a new TaskHistory object
                if (update) {
                    // The record is always given completion type "C" and the current context,
                    // whatever type it had before.
                    TaskHistory taskHistory = new TaskHistory(taskHistoryId, taskId, historyTaskId, completionDateSaving,
                            timeSeconds, note, "C", getContext());
                    callbacks.updateTaskHistory(taskHistory);
                } else {
                    callbacks.updateCompletionDate(completionDateSaving, calendar);
                }
            } else {
                // The refused date is dropped. The alert offers one button, labelled with the
                // cancel string, and can also be cancelled with back.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.dialog_future_date)
                        .setCancelable(true)
                        .setPositiveButton(R.string.cancel, new DialogCancelListener(13));
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

}
