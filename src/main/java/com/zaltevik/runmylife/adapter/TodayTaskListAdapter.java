/*
 * Renders one cursor as a mixed list of section-header rows and task rows. The caller registers
 * which cursor positions are headers (addSectionHeaderItem) and which are selected, and sets the
 * header labels and display flags through the setters. newView picks a layout from getItemViewType
 * and caches a TaskHeaderRowHolder in the view's tag. bindView reads the row's columns into a
 * TaskScheduleCategoryView and fills the holder. A non-null task name means a task row; otherwise
 * a non-null header key means a header row. Header positions must be registered before rows are
 * created, because the layout choice depends on them while the binding path depends on the cursor
 * data.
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

import com.zaltevik.runmylife.MyApplication;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.TaskScheduleCategoryView;

import app.taskui.TaskHeaderRowHolder;

import java.util.TreeSet;

public class TodayTaskListAdapter extends CursorAdapter {
    public final Context context;
    /**
     * Cursor positions of header rows, read by getItemViewType and isEnabled; adding a position
     * twice has no further effect.
     */
    public final TreeSet sectionHeaderPositions = new TreeSet<>();
    /**
     * Selected rows are stored by cursor position, not by task id, so after the cursor changes an
     * entry marks whatever row now sits at that position.
     */
    public final TreeSet selectedPositions = new TreeSet<>();
    public final int themeColour;
    /**
     * When true, the next-due text is hidden for tasks due in zero days.
     */
    public final boolean hideZeroNextDays;
    /**
     * When true, the last-done text is never shown and completed headers are labelled even if
     * showCompleted is false.
     */
    public final boolean todayOnly;
    public String dueTodayHeader;
    public String dueTodayTimeHeader;
    public String overdueHeader;
    public String overdueTimeHeader;
    public String oneoffHeader;
    public String oneoffTimeHeader;
    public String completedHeader;
    public String completedTimeHeader;
    /**
     * While false, every bound header row gets a light grey background.
     */
    public boolean headerHighlight = false;
    public boolean showLastDate;
    public boolean showCompleted;
    public LayoutInflater layoutInflater;
    public boolean showTimerNotes;

    public TodayTaskListAdapter(Context context, Cursor cursor, boolean hideZeroNextDays, boolean todayOnly) {
        // The false flag turns off automatic requery, so the adapter does not re-read the cursor
        // when its content changes.
        super(context, cursor, false);
        this.context = context;
        this.hideZeroNextDays = hideZeroNextDays;
        this.todayOnly = todayOnly;
        // The theme colours must be loaded before primaryColour is read; the value is captured
        // once, so later theme changes do not reach this adapter.
        MyApplication.loadThemeColours(context);
        themeColour = MyApplication.primaryColour;
    }

    public void addSectionHeaderItem(int position) {
        sectionHeaderPositions.add(position);
    }

    public void addTaskSelectedItem(int position) {
        selectedPositions.add(position);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle header views only into header positions and task
        // views only into task positions.
        return 2;
    }

    // 0 = section header row, 1 = task row
    @Override
    public int getItemViewType(int position) {
        return !sectionHeaderPositions.contains(position) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return !sectionHeaderPositions.contains(position);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached in newView, so every view passed here carries one.
        TaskHeaderRowHolder holder = (TaskHeaderRowHolder) view.getTag();

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // cursor must supply all twelve columns named here.
        int columnNameIndex = cursor.getColumnIndexOrThrow("task_name");
        int columnHeaderIndex = cursor.getColumnIndexOrThrow("header");
        int taskIdIndex = cursor.getColumnIndexOrThrow("_id");
        int columnCodeIndex = cursor.getColumnIndexOrThrow("category_code");
        int columnColourHexIndex = cursor.getColumnIndexOrThrow("category_colour_hex_code");
        int columnNextDateIndex = cursor.getColumnIndexOrThrow("task_next_date");
        int columnLastDateIndex = cursor.getColumnIndexOrThrow("task_last_date");
        int columnRepeatNumIndex = cursor.getColumnIndexOrThrow("task_repeat_number");
        int columnRepeatTextIndex = cursor.getColumnIndexOrThrow("task_repeat_text");
        int columnArchivedIndex = cursor.getColumnIndexOrThrow("task_archived");
        int columnTimeSpentIndex = cursor.getColumnIndexOrThrow("task_average_time");
        int columnTimeStringIndex = cursor.getColumnIndexOrThrow("task_time");

        int taskId = cursor.getInt(taskIdIndex);
        String taskName = cursor.getString(columnNameIndex);
        String nextDate = cursor.getString(columnNextDateIndex);
        String lastDate = cursor.getString(columnLastDateIndex);
        String colourHex = cursor.getString(columnColourHexIndex);
        String categoryCode = cursor.getString(columnCodeIndex);
        int repeatNum = cursor.getInt(columnRepeatNumIndex);
        String repeatText = cursor.getString(columnRepeatTextIndex);
        int archived = cursor.getInt(columnArchivedIndex);
        int averageTime = cursor.getInt(columnTimeSpentIndex);
        String timeString = cursor.getString(columnTimeStringIndex);

        TaskScheduleCategoryView task = new TaskScheduleCategoryView(taskId, taskName, archived, nextDate, lastDate,
                colourHex, categoryCode, repeatNum, repeatText, averageTime, timeString, context);
        task.setHeader(cursor.getString(columnHeaderIndex));

        // A null task name marks a header row, which is handled by the else branch below.
        if (task.getTaskName() != null) {
            if (holder.taskName != null) {
                holder.taskName.setText(task.getTaskName());
                Integer categoryColour = null;
                String categoryHex = null;
                TextView circleView = holder.circle;
                // The circle's background must be a GradientDrawable, or this cast throws
                // ClassCastException.
                GradientDrawable bgShape = (GradientDrawable) circleView.getBackground();
                if (task.getCategoryColourHexCode() != null) {
                    categoryHex = task.getCategoryColourHexCode();
                    try {
                        // An unparsable hex string leaves categoryColour null, so the circle falls
                        // back to green with a "?".
                        categoryColour = Color.parseColor(task.getCategoryColourHexCode());
                    } catch (NullPointerException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (categoryColour != null) {
                    // Opaque white and fully transparent backgrounds get the primary text colour
                    // instead of white, which would not stand out against them. The match is
                    // exact, so only these two literal strings trigger it.
                    if (categoryHex != null && (categoryHex.equals("#ffffffff") || categoryHex.equals("#00000000"))) {
                        circleView.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                    } else {
                        circleView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    }
                    bgShape.setColor(categoryColour);
                    circleView.setText(task.getCategoryCode());
                } else {
                    bgShape.setColor(ContextCompat.getColor(context, R.color.green));
                    circleView.setText("?");
                }

                // The cursor is positioned on this row when bindView runs, so its position is also
                // the list position used for selection.
                int position = cursor.getPosition();
                boolean isTaskSelected = selectedPositions.contains(position);
                View row = holder.row;
                // A selected row shows a check mark (U+2713) on the action-mode colour instead of
                // the category badge.
                if (isTaskSelected) {
                    row.setBackground(ContextCompat.getDrawable(context, R.color.light_grey));
                    circleView.setText(Character.toString((char) 0x2713));
                    circleView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    bgShape.setColor(ContextCompat.getColor(context, R.color.action_mode));
                } else {
                    // Recycled views may still show a previous selected state, so the unselected
                    // branch resets the background, letter, text colour and badge colour.
                    row.setBackground(ContextCompat.getDrawable(context, R.color.transparent));
                    if (categoryColour != null) {
                        circleView.setText(task.getCategoryCode());
                    } else {
                        circleView.setText("?");
                    }

                    if (categoryHex != null && (categoryHex.equals("#ffffffff") || categoryHex.equals("#00000000"))) {
                        circleView.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                    } else {
                        circleView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    }

                    if (categoryColour != null) {
                        bgShape.setColor(categoryColour);
                    }
                }
                holder.frequency.setVisibility(View.VISIBLE);
                holder.frequency.setText(task.getScheduleRepeatText());
                // The last-done text appears only when showLastDate is set and the list is not
                // limited to today.
                if (!todayOnly && showLastDate) {
                    String lastDone = task.getLastDaysText();
                    int color = ContextCompat.getColor(this.context, R.color.font_subtext);
                    holder.lastDone.setTextColor(color);
                    holder.lastDone.setText(lastDone);
                    holder.lastDone.setVisibility(View.VISIBLE);
                    // hide the last completed text if the task was completed today
                    if (task.getLastDays() != null && task.getLastDays() == 0 && task.getHeader() != null && task.getHeader().equals("COMPLETED TODAY")) {
                        holder.lastDone.setVisibility(View.GONE);
                    }
                } else {
                    holder.lastDone.setVisibility(View.GONE);
                }
                // Tasks completed today show a check mark even when they are not selected.
                if (task.getLastDays() != null && task.getLastDays() == 0 && task.getHeader() != null && task.getHeader().equals("COMPLETED TODAY")) {
                    circleView.setText(Character.toString((char) 0x2713));
                }
                int color = ContextCompat.getColor(this.context, R.color.font_subtext);
                TextView nextDue = holder.nextDue;
                nextDue.setTextColor(color);
                // The next-due text starts hidden and is shown only for a finished task or a real
                // next date.
                nextDue.setVisibility(View.GONE);
                if (task.getTaskIsFinished()) {
                    nextDue.setText(R.string.next_finished);
                    nextDue.setVisibility(View.VISIBLE);
                } else {
                    String taskNextDate = task.getTaskNextDate();
                    // An empty next date or the value "Never" leaves the text hidden.
                    if (taskNextDate != null && !taskNextDate.isEmpty() && !taskNextDate.equals("Never")) {
                        long numDays = task.getNextDays();
                        nextDue.setVisibility(View.VISIBLE);
                        // For example, numDays 0 hides the text when hideZeroNextDays is set,
                        // numDays -3 colours it as overdue, and numDays 5 keeps the subtext
                        // colour.
                        if (numDays == 0) {
                            if (hideZeroNextDays) {
                                nextDue.setVisibility(View.GONE);
                            }
                        } else if (numDays < 0) {
                            nextDue.setTextColor(ContextCompat.getColor(this.context, R.color.overdue));
                        }
                        nextDue.setText(task.getNextDaysText());
                    }
                }

                int time = task.getTimeSeconds();
                TextView timeView = holder.time;
                // The time is shown only when timer notes are enabled and the stored time is above
                // zero seconds.
                if (showTimerNotes && time > 0) {
                    timeView.setText(task.getTimeString());
                    timeView.setVisibility(View.VISIBLE);
                } else {
                    timeView.setVisibility(View.GONE);
                }

                TextView timeOfDayView = holder.timeOfDay;
                if (task.getTimeOfDay() != null && !task.getTimeOfDay().isEmpty()) {
                    String timeOfDayText = context.getString(R.string.time_of_day_colon) + " ";
                    // The codes M, A and E map to morning, afternoon and evening; any other
                    // non-empty code reads as anytime.
                    switch (task.getTimeOfDay()) {
                        case "M":
                            timeOfDayText += this.context.getString(R.string.morning);
                            break;
                        case "A":
                            timeOfDayText += this.context.getString(R.string.afternoon);
                            break;
                        case "E":
                            timeOfDayText += this.context.getString(R.string.evening);
                            break;
                        default:
                            timeOfDayText += this.context.getString(R.string.anytime);
                    }
                    timeOfDayView.setText(timeOfDayText);
                    timeOfDayView.setVisibility(View.VISIBLE);
                } else {
                    timeOfDayView.setVisibility(View.GONE);
                }
            }
        } else if (task.getHeader() != null && holder.header != null) {
            if (!headerHighlight) {
                holder.headerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.light_grey));
            }

            TextView header = holder.header;
            TextView totalTime = holder.totalTime;
            // Each header key picks one caller-supplied label and time label; a key that matches
            // no case leaves the header views unchanged.
            switch (task.getHeader()) {
                case "OVERDUE":
                    header.setText(overdueHeader);
                    header.setTextColor(ContextCompat.getColor(context, R.color.overdue));
                    // A missing time label, or one containing "NO TIME", hides the total-time
                    // view.
                    if (overdueTimeHeader == null || overdueTimeHeader.contains("NO TIME")) {
                        totalTime.setVisibility(View.GONE);
                    } else {
                        totalTime.setText(overdueTimeHeader);
                        totalTime.setTextColor(ContextCompat.getColor(context, R.color.overdue));
                        totalTime.setVisibility(View.VISIBLE);
                    }
                    break;
                // All five due-window keys share the due-today labels and the theme colour.
                case "DUE TODAY":
                case "DUE THIS WEEK":
                case "DUE TOMORROW":
                case "DUE THIS MONTH":
                case "DUE NEXT MONTH":
                    header.setText(dueTodayHeader);
                    header.setTextColor(themeColour);
                    if (dueTodayTimeHeader == null || dueTodayTimeHeader.contains("NO TIME")) {
                        totalTime.setVisibility(View.GONE);
                    } else {
                        totalTime.setText(dueTodayTimeHeader);
                        totalTime.setTextColor(themeColour);
                        totalTime.setVisibility(View.VISIBLE);
                    }
                    break;
                case "NO DUE DATE":
                    header.setText(oneoffHeader);
                    header.setTextColor(themeColour);
                    if (oneoffTimeHeader == null || oneoffTimeHeader.contains("NO TIME")) {
                        totalTime.setVisibility(View.GONE);
                    } else {
                        totalTime.setText(oneoffTimeHeader);
                        totalTime.setTextColor(themeColour);
                        totalTime.setVisibility(View.VISIBLE);
                    }
                    break;
                case "COMPLETED":
                case "COMPLETED TODAY":
                    // Completed headers are labelled only when completed tasks are shown or the
                    // list is limited to today; otherwise the views keep their previous content.
                    if (showCompleted || todayOnly) {
                        header.setText(completedHeader);
                        header.setTextColor(themeColour);
                        if (completedTimeHeader == null || completedTimeHeader.contains("NO TIME")) {
                            totalTime.setVisibility(View.GONE);
                        } else {
                            totalTime.setText(completedTimeHeader);
                            totalTime.setTextColor(themeColour);
                            totalTime.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The inflater is created on first use and reused for later rows.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context);
        }
        View row;
        // The cursor is already moved to the new row, so its position selects the layout: header
        // positions get row_header, all others get row_task_all.
        int type = getItemViewType(cursor.getPosition());
        if (type == 1) {
            row = layoutInflater.inflate(R.layout.row_task_all, parent, false);
        } else {
            row = layoutInflater.inflate(R.layout.row_header, parent, false);
        }
        // The holder is cached in the tag so that bindView can find the row's child views without
        // looking them up again.
        TaskHeaderRowHolder holder = new TaskHeaderRowHolder(row);
        row.setTag(holder);
        return row;
    }

    public void removeTaskSelectedItem(int position) {
        // TreeSet.remove takes an Object, so the boxed position value is removed rather than an
        // element at an index; removing an absent position does nothing.
        selectedPositions.remove(position);
    }

    public void resetTaskSelected() {
        // After clearing, each row is drawn unselected the next time it is bound.
        selectedPositions.clear();
    }

    /**
     * The header labels set here are read in bindView, so they should be set before the list binds
     * its rows; a null label leaves the header text empty.
     */
    public void setCompletedHeader(String header) {
        completedHeader = header;
    }

    /**
     * Time labels that are null or contain "NO TIME" hide the total-time view for their section.
     */
    public void setCompletedTimeHeader(String header) {
        completedTimeHeader = header;
    }

    public void setDueTodayHeader(String header) {
        dueTodayHeader = header;
    }

    public void setDueTodayTimeHeader(String header) {
        dueTodayTimeHeader = header;
    }

    public void setOneoffHeader(String header) {
        oneoffHeader = header;
    }

    public void setOneoffTimeHeader(String header) {
        oneoffTimeHeader = header;
    }

    public void setOverdueHeader(String header) {
        overdueHeader = header;
    }

    public void setOverdueTimeHeader(String header) {
        overdueTimeHeader = header;
    }

    /**
     * Together with todayOnly, this decides whether completed headers get their label.
     */
    public void setShowCompleted(boolean show) {
        showCompleted = show;
    }

    /**
     * Only takes effect when todayOnly is false.
     */
    public void setShowLastDate(boolean show) {
        showLastDate = show;
    }

    /**
     * Turns on the time text for task rows whose stored time is above zero.
     */
    public void setShowTimerNotes(boolean show) {
        showTimerNotes = show;
    }
}
