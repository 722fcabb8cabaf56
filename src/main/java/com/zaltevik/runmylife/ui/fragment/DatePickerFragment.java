/*
 * Shows a date picker for a task and acts on the chosen date, in one of two ways depending on
 * whether the arguments carried a task id. Without an id, the date goes back to the hosting
 * activity, which must implement TaskEditCallbacks, to update a start date and its repeat text.
 * With an id, the task is completed for that date through TaskServiceImpl. A task with no repeats
 * left is then finished, the notification is dismissed when no tasks remain due, and the host is
 * told to finish. onCreateDialog reads the arguments into the fields, so it must run before
 * onDateSet looks at taskId.
 */
package com.zaltevik.runmylife.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilStaticService;

import util.ErrorMessages;

import java.util.Calendar;

import app.callbacks.TaskEditCallbacks;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Null unless the arguments hold "id"; that null is what sends onDateSet to the start-date
     * branch.
     */
    public Integer taskId;
    public Integer historyTaskId;
    public TaskEditCallbacks callbacks;

    public final UtilDateService dateService = new UtilDateService();
    public final TaskServiceImpl taskService = new TaskServiceImpl();

    /**
     * Builds the picker without a task id, so a chosen date only updates the host's start date.
     */
    public static DatePickerFragment newInstance(int year, int month, int day) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The "parentId" key is always written. When parentId is null it falls back to taskId.
     */
    public static DatePickerFragment newInstance(int year, int month, int day, Integer parentId, int taskId) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        args.putInt("id", taskId);

        if (parentId != null) {
            args.putInt("parentId", parentId);
        } else {
            args.putInt("parentId", taskId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement TaskEditCallbacks fails here at attach time rather
            // than later in onDateSet.
            callbacks = (TaskEditCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement DatePickerFragment callbacks"));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // used when entering completion date and scheduled date
        int DEFAULT_VALUE = 0;
        int year = DEFAULT_VALUE;
        int month = DEFAULT_VALUE;
        int day = DEFAULT_VALUE;
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys read back as 0 from Bundle.getInt, and with no arguments at all the
            // dialog opens on year 0, month 0, day 0. Month is zero-based, as DatePickerDialog
            // expects.
            year = args.getInt("year");
            month = args.getInt("month");
            day = args.getInt("day");
            if (args.containsKey("id")) {
                taskId = args.getInt("id");
            }
            if (args.containsKey("parentId")) { historyTaskId = args.getInt("parentId"); }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

        // custom dialog title set
        datePickerDialog.setCustomTitle(getActivity().getLayoutInflater().inflate(R.layout.fragment_date_picker_title, null));
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The caller identity is cleared for the body and restored in finally, so it is put back
        // even when a service call throws.
        long callingIdentity = Binder.clearCallingIdentity();
        try {
            // Only a picker that is on screen triggers an update.
            if (view.isShown()) {
                final Calendar calendar = Calendar.getInstance();
                // The calendar keeps the current time of day; only year, month and day are
                // replaced.
                calendar.set(year, month, day);

                // save to the database
                if (taskId == null) {
                    // no task yet: hand the date back to the host
                    callbacks.updateStartDate(dateService.formatDateForSaving(year, month, day), calendar);
                    callbacks.updateRepeatText();
                } else {
                    FragmentActivity activity = getActivity();
                    String selectedDate = dateService.formatDateForSaving(year, month, day);
                    // Completes the task for the selected date with type "C" and false as the
                    // fourth argument; the returned task's repeat number decides the next step.
                    Task task = taskService.completeOrSkipTask(activity, taskId, historyTaskId, selectedDate, false, "C");
                    boolean taskCompleted = task.getRepeatNumber().equals(0);
                    // the task has no further repeats
                    if (taskCompleted) {
                        taskService.finishOneOffTask(activity, task);
                    }
                    // The due count is read after the completion call, and at zero the
                    // notification is removed.
                    if (taskService.getDueTaskCount(activity) == 0) {
                        UtilStaticService.dismissNotification(activity);
                    }
                    callbacks.finishActivity();
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so every callback after the failing step is
            // skipped.
            e.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(callingIdentity);
        }
    }

}
