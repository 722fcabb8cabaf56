/*
 * Builds a TaskHistory from each cursor row and shows its completed date, an optional time and an
 * optional note. The "prefs_timings" preference is read once in the constructor and selects the
 * row layout. When it is on, rows show the recorded time. When it is off, rows show edit and
 * delete buttons wired to HistoryClickListener with action codes 1 and 0. The listener field is
 * filled from the Context on the first newView, so that Context has to implement
 * HistoryActionListener.
 */
package com.zaltevik.runmylife.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import app.taskui.HistoryActionListener;
import app.taskui.HistoryClickListener;
import app.taskui.HistoryRowHolder;

public class HistoryListAdapter extends CursorAdapter {

    /**
     * Fixed at construction, so a later preference change only shows once a new adapter is
     * created.
     */
    public final boolean timingsEnabled;
    public HistoryActionListener listener;

    /**
     * History List Adapter Constructor
     */
    public HistoryListAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);
        // Defaults to true when the preference has never been set.
        this.timingsEnabled = UtilPreferenceService.getBooleanDefaultPreferences(context, "prefs_timings", true);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        HistoryRowHolder holder = (HistoryRowHolder) view.getTag();
        if (holder == null) {
            holder = new HistoryRowHolder(view);
        }

        TaskHistory taskHistory = new TaskHistory();
        taskHistory.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        taskHistory.setTaskId(cursor.getInt(cursor.getColumnIndexOrThrow("task_id")));
        taskHistory.setCompletionType(cursor.getString(cursor.getColumnIndexOrThrow("task_history_type")));
        // The raw date string is converted with the context, and the display form is read back
        // through getCompletedDateDisplay below.
        taskHistory.setCompletedDateSaving(cursor.getString(cursor.getColumnIndexOrThrow("task_history_completed_date")), context);
        taskHistory.setTimeSeconds(cursor.getInt(cursor.getColumnIndexOrThrow("task_history_time_seconds")));
        taskHistory.setNote(cursor.getString(cursor.getColumnIndexOrThrow("task_history_note")));

        String completedDate = taskHistory.getCompletedDateDisplay();
        TextView date = holder.completedDate;
        date.setText(completedDate);

        View editFrame = holder.editFrame;
        View delete = holder.deleteButton;
        TextView time = holder.time;
        if (timingsEnabled) {
            // The time is hidden when no time string exists or when it contains the "NO TIME"
            // marker.
            if (taskHistory.getTimeString() != null && !taskHistory.getTimeString().contains("NO TIME")) {
                time.setText(taskHistory.getTimeString());
                time.setVisibility(View.VISIBLE);
            } else {
                time.setVisibility(View.GONE);
            }
            // Both branches set every visibility, because a recycled row may come from the other
            // layout state.
            editFrame.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        } else {
            time.setVisibility(View.GONE);
            editFrame.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            // Listeners are rebuilt on each bind so they carry this row's TaskHistory and not that
            // of a row previously shown in the recycled view.
            HistoryClickListener delListener = new HistoryClickListener(this, taskHistory, 0);
            delete.setOnClickListener(delListener);
            HistoryClickListener editListener = new HistoryClickListener(this, taskHistory, 1);
            View edit = holder.editButton;
            edit.setOnClickListener(editListener);
        }

        String note = taskHistory.getNote();
        TextView noteView = holder.note;

        // Only a null note hides the view; an empty note still shows the "note:" prefix.
        if (note == null) {
            noteView.setVisibility(View.GONE);
        } else {
            noteView.setText(context.getString(R.string.note_colon) + " " + taskHistory.getNote());
            noteView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        if(listener == null) {
            // This cast throws ClassCastException if the inflating context does not implement
            // HistoryActionListener.
            listener = (HistoryActionListener) context;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_task_history, parent, false);
        HistoryRowHolder holder = new HistoryRowHolder(view);
        view.setTag(holder);
        return view;
    }
}
