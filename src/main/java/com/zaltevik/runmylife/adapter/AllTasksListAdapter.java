/*
 * Binds rows of a task cursor that carries category columns into task list rows, and keeps a set
 * of selected cursor positions for multi-select. newView inflates row_task_all and tags it with a
 * TaskRowViewHolder. bindView reads that holder back, builds a TaskScheduleCategoryView from
 * eleven named columns, and fills in the category circle, frequency, next-due, last-done, timer
 * and time-of-day labels. The add, remove and reset methods edit the selection, and selected
 * positions replace the circle with a check mark. showLastDate and showTimerNotes are read on
 * every bind, so changing them only affects rows bound afterwards.
 */
package com.zaltevik.runmylife.adapter;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.taskui.TaskRowViewHolder;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.TaskScheduleCategoryView;

import java.util.TreeSet;

public class AllTasksListAdapter extends CursorAdapter {
    /**
     * Created on the first newView call and reused for every later row.
     */
    public LayoutInflater inflater;
    public final Context context;
    /**
     * Holds cursor positions, not task ids. Once a different cursor is in place, the same numbers
     * mark whatever rows now sit there until resetTaskSelected clears them.
     */
    public final TreeSet selectedTaskPositions;
    public boolean showLastDate;
    public boolean showTimerNotes;

    public AllTasksListAdapter(Context context, Cursor cursor) {
        // The false flag turns off automatic requery, so changes to the data show only when the
        // owner supplies a new cursor.
        super(context, cursor, false);
        selectedTaskPositions = new TreeSet<>();
        this.context = context;
    }

    /**
     * The set ignores a duplicate position. bindView compares cursor.getPosition() against these
     * entries.
     */
    public void addTaskSelectedItem(final int position) {
        selectedTaskPositions.add(position);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // This only works for views made by newView, which stores the holder as the tag.
        TaskRowViewHolder holder = (TaskRowViewHolder) view.getTag();

        // Each lookup throws IllegalArgumentException if the column is missing, so the query must
        // project all eleven columns.
        int idColumn = cursor.getColumnIndexOrThrow("_id");
        int nameColumn = cursor.getColumnIndexOrThrow("task_name");
        int nextDateColumn = cursor.getColumnIndexOrThrow("task_next_date");
        int lastDateColumn = cursor.getColumnIndexOrThrow("task_last_date");
        int repeatNumberColumn = cursor.getColumnIndexOrThrow("task_repeat_number");
        int repeatTextColumn = cursor.getColumnIndexOrThrow("task_repeat_text");
        int archivedColumn = cursor.getColumnIndexOrThrow("task_archived");
        int colourColumn = cursor.getColumnIndexOrThrow("category_colour_hex_code");
        int codeColumn = cursor.getColumnIndexOrThrow("category_code");
        int averageTimeColumn = cursor.getColumnIndexOrThrow("task_average_time");
        int timeColumn = cursor.getColumnIndexOrThrow("task_time");

        final TaskScheduleCategoryView task = new TaskScheduleCategoryView(cursor.getInt(idColumn),
                cursor.getString(nameColumn), cursor.getInt(archivedColumn), cursor.getString(nextDateColumn), cursor.getString(lastDateColumn),
                cursor.getString(colourColumn), cursor.getString(codeColumn), cursor.getInt(repeatNumberColumn),
                cursor.getString(repeatTextColumn), cursor.getInt(averageTimeColumn), cursor.getString(timeColumn), context);

        // A row with a null name returns here, and a recycled view keeps whatever it showed
        // before.
        if (task.getTaskName() == null) {
            return;
        }

        // Both stay null when the hex code is null or fails to parse. A non-null colourCode
        // therefore always comes with a non-null colour.
        String colour = null;
        Integer colourCode = null;

        holder.taskName.setText(task.getTaskName());

        TextView circleView = holder.circle;
        GradientDrawable gradientDrawable = (GradientDrawable)circleView.getBackground();

        if (task.getCategoryColourHexCode() != null) {
            try {
                colour = task.getCategoryColourHexCode();
                // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". A bad string throws,
                // the exception is caught, and colourCode stays null, which leads to the green "?"
                // circle below.
                colourCode = Color.parseColor(colour);
            } catch (NullPointerException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (colourCode != null) {
            // The match is exact and case-sensitive. Opaque white and fully transparent circles
            // get dark text so the code stays readable, while "#FFFFFFFF" gets white text.
            if (colour != null &&
                    (colour.equals("#ffffffff") || colour.equals("#00000000"))) {
                circleView.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
            } else {
                circleView.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            gradientDrawable.setColor(colourCode);
            circleView.setText(task.getCategoryCode());
        } else {
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.green));
            circleView.setText("?");
        }

        // A selected position overrides the category look. For example, if position 3 is in the
        // set, that row gets a grey background and a white check mark on the action_mode colour.
        if (selectedTaskPositions.contains(cursor.getPosition())) {
            holder.rowAll.setBackground(ContextCompat.getDrawable(context, R.color.light_grey));
            circleView.setText(Character.toString('\u2713'));
            circleView.setTextColor(ContextCompat.getColor(context, R.color.white));
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.action_mode));
        } else {
            // The unselected branch restores the category look, because this view may be recycled
            // from a selected row. If the hex exists but failed to parse, the circle shows "?" and
            // keeps the green set above.
            holder.rowAll.setBackground(ContextCompat.getDrawable(context, R.color.transparent));
            if (colour != null) {
                if (colourCode != null) {
                    circleView.setText(task.getCategoryCode());
                } else {
                    circleView.setText("?");
                }
                if (colour.equals("#ffffffff") || colour.equals("#00000000")) {
                    circleView.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                } else {
                    circleView.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            }
            if (colourCode != null) {
                gradientDrawable.setColor(colourCode);
            }
        }

        TextView scheduleView = holder.frequency;
        scheduleView.setVisibility(View.VISIBLE);
        scheduleView.setText(task.getScheduleRepeatText());

        TextView nextView = holder.nextDue;
        // The colour is reset on every bind so that overdue colouring from a recycled row does not
        // carry over.
        nextView.setTextColor(ContextCompat.getColor(this.context, R.color.font_subtext));
        // Hidden by default. It is shown for a finished task and for a next date other than
        // "Never".
        nextView.setVisibility(View.GONE);

        if (task.getTaskIsFinished()) {
            nextView.setText(R.string.next_finished);
            nextView.setVisibility(View.VISIBLE);
        } else {
            String next = task.getTaskNextDate();
            String nextDaysText = task.getNextDaysText();

            if (next != null && !next.equals("Never")) {
                // A negative day count means the next date has passed. For example, -2 paints the
                // text in the overdue colour.
                if (task.getNextDays() < 0) {
                    nextView.setTextColor(ContextCompat.getColor(this.context, R.color.overdue));
                }
                nextView.setText(nextDaysText);
                nextView.setVisibility(View.VISIBLE);
            }
        }

        TextView lastView = holder.lastDone;
        lastView.setTextColor(ContextCompat.getColor(this.context, R.color.font_subtext));
        // "Never" marks a task with no recorded completion. A last-done count of 0, meaning done
        // today, is highlighted in the primary colour.
        if (showLastDate && !task.getTaskLastDate().equals("Never")) {
            lastView.setVisibility(View.VISIBLE);
            if (task.getLastDays() == 0) {
                lastView.setTextColor(ContextCompat.getColor(this.context, R.color.primary));
            }
            lastView.setText(task.getLastDaysText());
        } else {
            lastView.setVisibility(View.GONE);
        }

        int secondsTime = task.getTimeSeconds();
        TextView timeView = holder.time;
        // Timer text appears only when the option is on and the stored time is positive. A time of
        // 0 seconds hides it.
        if (showTimerNotes && secondsTime > 0) {
            timeView.setText(task.getTimeString());
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }

        TextView timeOfDayView = holder.timeOfDay;
        if (task.getTimeOfDay() != null && !task.getTimeOfDay().isEmpty()) {
            // The label is the localized prefix, a space, then the period name. For "M" this gives
            // prefix + " " + morning.
            String timeOfDayLabel = context.getString(R.string.time_of_day_colon) + " ";
            // Time of day is stored as a one-letter code; anything else means any time
            switch (task.getTimeOfDay()) {
                case "A":
                    timeOfDayLabel += this.context.getString(R.string.afternoon);
                    break;
                case "E":
                    timeOfDayLabel += this.context.getString(R.string.evening);
                    break;
                case "M":
                    timeOfDayLabel += this.context.getString(R.string.morning);
                    break;
                default:
                    timeOfDayLabel += this.context.getString(R.string.anytime);
            }
            timeOfDayView.setText(timeOfDayLabel);
            timeOfDayView.setVisibility(View.VISIBLE);
        } else {
            timeOfDayView.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        View view = inflater.inflate(R.layout.row_task_all, parent, false);
        // The holder stored here is what bindView casts back, so each row looks up its child views
        // only once.
        view.setTag(new TaskRowViewHolder(view));
        return view;
    }

    public void removeTaskSelectedItem(final int position) {
        // The int is boxed and removed as an element. Removing a position that is not in the set
        // does nothing.
        selectedTaskPositions.remove(position);
    }

    public void resetTaskSelected() {
        selectedTaskPositions.clear();
    }

    public void setShowLastDate(boolean showLastDate) {
        this.showLastDate = showLastDate;
    }

    public void setShowTimerNotes(boolean showTimerNotes) {
        this.showTimerNotes = showTimerNotes;
    }
}
