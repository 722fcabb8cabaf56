/*
 * Edits one task-history record: its date, its time in minutes and seconds, and its note. The
 * factory flattens the record into arguments, onCreate rebuilds it in the taskHistory field, and
 * onResume fills the views from it and splits its saved date into year, month and day for the
 * picker. Clicks on the views go through EditTaskHistoryClickListener to the step methods and to
 * datePicker, and a picked date comes back through updateCompletionDate. onSave reads the views
 * back into the same taskHistory, writes it, refreshes the task's last date and average time, and
 * returns through the host, which must implement TaskHistoryCallbacks.
 */
package com.zaltevik.runmylife.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.service.TaskHistoryServiceImpl;

import util.ErrorMessages;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.callbacks.EditTaskHistoryClickListener;
import app.callbacks.EditTaskHistoryViews;
import app.callbacks.TaskHistoryCallbacks;

public class EditTaskHistoryFragment extends Fragment {

    public static final int DEFAULT_VALUE = 0;
    public FragmentActivity activity;
    public View rootView;
    /**
     * Created lazily in onActivityCreated or onResume; every view method below needs it to exist.
     */
    public EditTaskHistoryViews binding;
    /**
     * Date for the picker, set in onResume from the saved date string; month is stored zero-based.
     */
    public int year;
    public int month;
    public int day;
    public TaskHistoryCallbacks callbacks;

    /**
     * The one record shared by the whole fragment: onCreate fills it, updateCompletionDate and
     * onSave change it, and the delete action reads its id and type.
     */
    public final TaskHistory taskHistory = new TaskHistory();
    public final TaskHistoryServiceImpl taskHistoryService = new TaskHistoryServiceImpl();
    public final TaskServiceImpl taskService = new TaskServiceImpl();

    // internal use
    public int taskId;
    /**
     * Copies of the record's task ids, used by the delete action and by the task updates in
     * onSave.
     */
    public int historyTaskId;

    /**
     * Each field is put into the arguments separately, so the fragment can rebuild the record
     * after it is recreated.
     */
    public static EditTaskHistoryFragment newInstance(TaskHistory taskHistory) {
        EditTaskHistoryFragment fragment = new EditTaskHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("id", taskHistory.getId());
        args.putInt("taskId", taskHistory.getTaskId());
        args.putInt("historyTaskId", taskHistory.getHistoryTaskId());
        args.putString("taskHistoryDateSaving", taskHistory.getCompletedDateSaving());
        args.putString("taskHistoryType", taskHistory.getCompletionType());
        args.putString("taskHistoryNote", taskHistory.getNote());
        args.putInt("taskHistoryTimeSeconds", taskHistory.getTimeSeconds());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbacks = (TaskHistoryCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement Callbacks"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enables onCreateOptionsMenu, which adds the delete action.
        setHasOptionsMenu(true);
        activity = getActivity();

        Bundle args = getArguments();
        if (args != null) {
            taskHistory.setId(args.getInt("id"));
            taskHistory.setTaskId(args.getInt("taskId"));
            taskHistory.setHistoryTaskId(args.getInt("historyTaskId"));

            // The activity is passed along with the saved date; getActivity() is already set here
            // because onAttach has run.
            taskHistory.setCompletedDateSaving(args.getString("taskHistoryDateSaving"), activity);
            taskHistory.setCompletionType(args.getString("taskHistoryType"));
            taskHistory.setNote(args.getString("taskHistoryNote"));
            taskHistory.setTimeSeconds(args.getInt("taskHistoryTimeSeconds"));

            taskId = taskHistory.getTaskId();
            historyTaskId = taskHistory.getHistoryTaskId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_edit_task_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        callbacks.showFloatingActionButton();

        rootView = getView();
        if (rootView == null) return;
        // The binding is built once the view exists; onResume has the same fallback.
        if (binding == null) { binding = new EditTaskHistoryViews(this); }
        if (binding == null) return;
        // the second argument selects which action the listener runs
        binding.minutePlusOne.setOnClickListener(new EditTaskHistoryClickListener(this, 0));
        binding.minuteMinusOne.setOnClickListener(new EditTaskHistoryClickListener(this, 1));
        binding.secondPlusOne.setOnClickListener(new EditTaskHistoryClickListener(this, 2));
        binding.secondMinusOne.setOnClickListener(new EditTaskHistoryClickListener(this, 3));
        // All three date views share action 4, so tapping the icon, the label or the value does
        // the same thing.
        binding.dateIcon.setOnClickListener(new EditTaskHistoryClickListener(this, 4));
        binding.dateLabel.setOnClickListener(new EditTaskHistoryClickListener(this, 4));
        binding.dateValue.setOnClickListener(new EditTaskHistoryClickListener(this, 4));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit_task_history, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete_task_history) {
            // Deletion is left to the host, which gets the record id, its completion type and the
            // task id; returning true marks the item as handled.
            callbacks.deleteTaskHistory(taskHistory.getId(),
                    taskHistory.getCompletionType(), taskId);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (rootView == null) {
            rootView = getView();
        }
        // set up views
        if (binding == null) { binding = new EditTaskHistoryViews(this); }
        // Strips the "Date: " prefix from the display form so only the date shows in the value
        // field.
        String completedDate = taskHistory.getCompletedDateDisplay().replace("Date: ", "");
        String completedDateSaving = taskHistory.getCompletedDateSaving();
        // Type "S" labels the date as skipped and hides every time control; any other type shows
        // the time controls under the completion-date label.
        if (!taskHistory.getCompletionType().equals("S")) {
            binding.dateLabel.setText(getString(R.string.completion_date));
            binding.timeIcon.setVisibility(View.VISIBLE);
            binding.timeLabel.setVisibility(View.VISIBLE);
            binding.minuteLabel.setVisibility(View.VISIBLE);
            binding.minuteValue.setVisibility(View.VISIBLE);
            binding.secondsLabel.setVisibility(View.VISIBLE);
            binding.secondsValue.setVisibility(View.VISIBLE);
            binding.minutePlusOne.setVisibility(View.VISIBLE);
            binding.minuteMinusOne.setVisibility(View.VISIBLE);
            binding.secondPlusOne.setVisibility(View.VISIBLE);
            binding.secondMinusOne.setVisibility(View.VISIBLE);
        } else {
            binding.dateLabel.setText(getString(R.string.skipped_date));
            binding.timeIcon.setVisibility(View.GONE);
            binding.timeLabel.setVisibility(View.GONE);
            binding.minuteLabel.setVisibility(View.GONE);
            binding.minuteValue.setVisibility(View.GONE);
            binding.secondsLabel.setVisibility(View.GONE);
            binding.secondsValue.setVisibility(View.GONE);
            binding.minutePlusOne.setVisibility(View.GONE);
            binding.minuteMinusOne.setVisibility(View.GONE);
            binding.secondPlusOne.setVisibility(View.GONE);
            binding.secondMinusOne.setVisibility(View.GONE);
        }
        binding.dateValue.setText(completedDate);
        // A null note leaves whatever text the note field already holds.
        if (taskHistory.getNote() != null) { binding.noteValue.setText(taskHistory.getNote()); }
        String minutes = taskHistory.getMinutes().toString();
        String seconds = taskHistory.getSeconds().toString();
        binding.minuteValue.setText(minutes);
        binding.secondsValue.setText(seconds);

        // breaks up date for use in the DatePickerDialog
        if (completedDateSaving != null) {
            // The saving string is read by position: four year digits, then two month digits at
            // index 5 and 6, then the day from index 8 to the end. Month digits 03 give month 2
            // after the decrement, matching the zero-based month DatePickerDialog uses.
            year = Integer.valueOf(completedDateSaving.substring(0, 4));
            month = Integer.valueOf(completedDateSaving.substring(5, 7));
            month--;
            day = Integer.valueOf(completedDateSaving.substring(8));
        }
    }

    public void onSave() {
        // parse the minutes and seconds, get them ready to enter into the database
        Integer minutes = DEFAULT_VALUE;
        Integer seconds = DEFAULT_VALUE;
        Integer timeSeconds;
        String minutesText = binding.minuteValue.getText().toString();
        String secondsText = binding.secondsValue.getText().toString();

        // An unparsable field shows a toast and takes focus but stays 0, and the save still goes
        // ahead with that 0.
        try {
            minutes = Integer.valueOf(minutesText);
        } catch (NumberFormatException e) {
            Toast.makeText(activity, getString(R.string.dialog_valid_number), Toast.LENGTH_SHORT).show();
            binding.minuteValue.requestFocus();
        }

        try {
            seconds = Integer.valueOf(secondsText);
        } catch (NumberFormatException e) {
            Toast.makeText(activity, getString(R.string.dialog_valid_number), Toast.LENGTH_SHORT).show();
            binding.secondsValue.requestFocus();
        }

        // Example: 2 minutes and 5 seconds give 2 * 60 + 5 = 125. With zero or negative minutes
        // only the seconds count, so -1 minutes and 30 seconds give 30.
        if (minutes > 0) {
            timeSeconds = minutes * 60;
            timeSeconds += seconds;
        } else {
            timeSeconds = seconds;
        }
        taskHistory.setTimeSeconds(timeSeconds);
        String note = binding.noteValue.getText().toString();
        // An empty note is stored as null, so clearing the field removes the note.
        if (note.isEmpty()) {
            note = null;
        }
        taskHistory.setNote(note);

        // update the database
        taskHistoryService.updateTaskHistory(activity, taskHistory, taskHistory.getId());
        taskService.updateLastDateFromHistory(activity, taskId, historyTaskId, false);
        if (timeSeconds > 0) {
            taskService.updateAverageTime(activity, historyTaskId);
        }

        // Hands control back through the host's onBackPressed once the writes are done.
        callbacks.onBackPressed();
    }

    /**
     * Receives the picked date in two forms: the saving string goes into the record, and the
     * calendar is formatted as a short date in the default locale, upper-cased, for display. The
     * year, month and day fields are not changed here.
     */
    public void updateCompletionDate(String completionDateSaving, Calendar calendar) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        String completionDateDisplay = df.format(calendar.getTime());
        completionDateDisplay = completionDateDisplay.toUpperCase();
        binding.dateValue.setText(completionDateDisplay);
        taskHistory.setCompletedDateSaving(completionDateSaving, activity);
    }

    public void minuteMinusOne() {
        String minuteString = binding.minuteValue.getText().toString();
        // Text that is exactly "0" is left alone; other text is parsed and lowered by one, and
        // unparsable text only shows a toast.
        if (!minuteString.equals("0")) {
            try {
                int minuteInt = Integer.parseInt(minuteString);
                minuteInt--;
                minuteString = Integer.toString(minuteInt);
                binding.minuteValue.setText(minuteString);
            } catch (NumberFormatException e) {
                Toast.makeText(activity, getString(R.string.dialog_valid_number), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void minutePlusOne() {
        String minuteString = binding.minuteValue.getText().toString();
        int minuteInt;
        try {
            // Unparsable text is replaced by 0 with a toast instead of being incremented; valid
            // text goes up by one, so "4" becomes "5".
            minuteInt = Integer.parseInt(minuteString);
            minuteInt++;
        } catch (NumberFormatException e) {
            minuteInt = DEFAULT_VALUE;
            Toast.makeText(activity, getString(R.string.dialog_valid_number), Toast.LENGTH_SHORT).show();
        }
        minuteString = Integer.toString(minuteInt);
        binding.minuteValue.setText(minuteString);
    }

    public void secondPlusOne() {
        String secondString = binding.secondsValue.getText().toString();
        int secondInt;
        try {
            // Works the same way as minutePlusOne; seconds are not carried into minutes, so "59"
            // becomes "60".
            secondInt = Integer.parseInt(secondString);
            secondInt++;
        } catch (NumberFormatException e) {
            secondInt = DEFAULT_VALUE;
            Toast.makeText(activity, getString(R.string.dialog_valid_number), Toast.LENGTH_SHORT).show();
        }
        secondString = Integer.toString(secondInt);
        binding.secondsValue.setText(secondString);
    }

    public void secondMinusOne() {
        String secondString = binding.secondsValue.getText().toString();
        // Mirrors minuteMinusOne on the seconds field: "0" stays, and any other number drops by
        // one.
        if (!secondString.equals("0")) {
            try {
                int secondInt = Integer.parseInt(secondString);
                secondInt--;
                secondString = Integer.toString(secondInt);
                binding.secondsValue.setText(secondString);
            } catch (NumberFormatException e) {
                Toast.makeText(activity, getString(R.string.dialog_valid_number), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void datePicker() {
        // Opens the history picker on the date split out in onResume; update false makes it return
        // only the date, through the host's updateCompletionDate.
        DialogFragment newFragment = DatePickerHistoryFragment.newInstance(year, month, day, false);
        FragmentManager fragmentManager = getFragmentManager();
        // Without a fragment manager, as when the fragment is detached, no picker is shown.
        if (fragmentManager == null) { return; }
        newFragment.show(fragmentManager, "datePicker");
    }
}
