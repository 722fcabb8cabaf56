/*
 * Holds one history entry of a task, meaning its completion or skip, its date, its duration and
 * its note, and derives display text for it from Android string resources. The constructors and
 * setCompletedDateSaving build completedDateDisplay from the saved date and the completion type.
 * setTimeSeconds drives setTimeString, which fills timeString and splits the duration into minutes
 * and seconds. Every derived text reads the context field, so context has to be set before any of
 * these run, and the no-arg constructor leaves it null. Fields marked transient are derived or
 * runtime-only and are left out of Java serialization.
 */
package com.zaltevik.runmylife.data;

import android.content.Context;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.util.UtilDateService;

public class TaskHistory {

    /**
     * Completion-type codes stored in completionType. An entry counts as completed by default, and
     * only the skipped code changes the display date text.
     */
    public static final String TASK_HISTORY_TYPE_COMPLETED = "C";
    public static final String TASK_HISTORY_TYPE_SKIPPED = "S";
    private final transient UtilDateService utilDateService = new UtilDateService();
    private Integer id = 0;
    private Integer timeSeconds = 0;
    private Integer taskId;
    private Integer historyTaskId;
    private String completedDateSaving;
    private transient String completedDateDisplay;
    private transient String timeString;
    /**
     * minutes holds the whole duration in minutes, hours included, and seconds holds the
     * remainder; both stay 0 until setTimeSeconds runs.
     */
    private transient int minutes = 0;
    private transient int seconds = 0;
    private String note;
    private String completionType = TASK_HISTORY_TYPE_COMPLETED;
    private transient Context context;

    public TaskHistory() {
    }

    /**
     * Builds an entry without time or note: setTimeSeconds is never called, so timeString stays
     * null and minutes and seconds stay 0. context is set before setCompletedDateDisplay, which
     * reads it, and the completionType argument is passed in directly because the field is
     * assigned only afterwards.
     */
    public TaskHistory(Integer taskId, Integer historyTaskId, String completedDateSaving, String completionType, Context context) {
        this.taskId = taskId;
        this.historyTaskId = historyTaskId;
        this.completedDateSaving = completedDateSaving;
        this.context = context;
        setCompletedDateDisplay(completedDateSaving, completionType);
        this.completionType = completionType;
    }

    /**
     * Like the constructor above, but it also sets the duration, which formats timeString.
     * timeSeconds must be non-null because setTimeString unboxes it to compare it with 0.
     */
    public TaskHistory(Integer taskId, Integer historyTaskId, String completedDateSaving, Integer timeSeconds, String note, String completionType, Context context) {
        this.taskId = taskId;
        this.historyTaskId = historyTaskId;
        this.completedDateSaving = completedDateSaving;
        this.context = context;
        setCompletedDateDisplay(completedDateSaving, completionType);
        setTimeSeconds(timeSeconds);
        this.note = note;
        this.completionType = completionType;
    }

    /**
     * Same as the previous constructor, but it also sets id instead of leaving it at 0.
     */
    public TaskHistory(Integer id, Integer taskId, Integer historyTaskId, String completedDateSaving, Integer timeSeconds, String note, String completionType, Context context) {
        this.id = id;
        this.taskId = taskId;
        this.historyTaskId = historyTaskId;
        this.completedDateSaving = completedDateSaving;
        this.context = context;
        setCompletedDateDisplay(completedDateSaving, completionType);
        setTimeSeconds(timeSeconds);
        this.note = note;
        this.completionType = completionType;
    }



    /**
     * Builds the display date as the date label, a space and the formatted date. For the skipped
     * code a dash and the skipped word follow, but only when formatting gave a non-null date. A
     * null completionType is treated as completed.
     */
    private void setCompletedDateDisplay(String completedDateSaving, String completionType) {
        String completedDateDisplayString = context.getString(R.string.date) + " ";
        String completedDate = utilDateService.formatDateForDisplay(completedDateSaving);
        if (completionType != null && completionType.equals(TASK_HISTORY_TYPE_SKIPPED)) {
            if (completedDate != null) {
                completedDate += " - " + context.getString(R.string.skipped);
            }
        }
        completedDateDisplayString += completedDate;
        this.completedDateDisplay = completedDateDisplayString;
    }

    /**
     * Formats timeSeconds into timeString and splits it into parts. For 3725 seconds: hours is 1,
     * minutes is (3725 - 3600) / 60 = 2 and seconds is 5, so the text reads label, then 1 with the
     * hour word, 2 with the minutes word and 5 with the seconds word. The stored minutes become 2
     * + 60 = 62, and seconds stays 5.
     */
    private void setTimeString() {
        timeString = context.getString(R.string.time);
        timeString = timeString + ": ";
        int hours = 0;
        int minutes;
        int seconds;
        if (timeSeconds == 0) {
            timeString = timeString + "NO TIME";
            minutes = 0;
            seconds = 0;
        } else if (timeSeconds < 60) {
            setTimeStringSeconds(timeSeconds);
            seconds = timeSeconds;
            minutes = 0;
        } else if (timeSeconds >= 3600) {
            hours = timeSeconds / 3600;
            minutes = (timeSeconds - (hours * 3600)) / 60;
            seconds = timeSeconds - (hours * 3600) - (minutes * 60);
            setTimeStringHours(hours);
            setTimeStringMinutes(minutes);
            setTimeStringSeconds(seconds);
        } else if (timeSeconds >= 60) {
            minutes = timeSeconds / 60;
            seconds = timeSeconds - (minutes * 60);
            setTimeStringMinutes(minutes);
            setTimeStringSeconds(seconds);
        } else {
            minutes = 0;
            seconds = 0;
        }
        // Folds the hours back into minutes, so getMinutes returns the whole duration and not just
        // the part after the full hours.
        if (hours > 0) {
            minutes = minutes + (hours * 60);
        }
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * Appends the count and the singular or plural hour word, each followed by a space so the
     * minutes part can follow. A count of zero appends nothing.
     */
    private void setTimeStringHours(int hours) {
        if (hours > 0) {
            timeString = timeString + String.valueOf(hours);
            if (hours == 1) {
                timeString += " ";
                timeString = timeString + context.getString(R.string.hour);
                timeString += " ";
            } else {
                timeString += " ";
                timeString = timeString + context.getString(R.string.hours);
                timeString += " ";
            }
        }
    }

    private void setTimeStringMinutes(int minutes) {
        if (minutes > 0) {
            // When this is called from setTimeString, the label prefix is already set and can
            // never equal the no-time text, so this branch appends to it.
            if (timeString != null && !timeString.equals("NO TIME")) {
                timeString = timeString + String.valueOf(minutes);
            } else {
                timeString = context.getString(R.string.time);
                timeString = timeString + ": ";
                timeString = timeString + String.valueOf(minutes);
            }
            if (minutes == 1) {
                timeString += " ";
                timeString = timeString + context.getString(R.string.minute);
                timeString += " ";
            } else {
                timeString += " ";
                timeString = timeString + context.getString(R.string.minutes_2);
                timeString += " ";
            }
        }
    }

    /**
     * Appends the count and the singular or plural seconds word with no trailing space, because
     * the seconds are always the last part. Zero or negative counts add nothing.
     */
    private void setTimeStringSeconds(int seconds) {
        if (seconds > 0) {
            if (timeString != null && !timeString.equals("NO TIME")) {
                timeString = timeString + String.valueOf(seconds);
            } else {
                timeString = String.valueOf(seconds);
            }
            if (seconds == 1) {
                timeString += " ";
                timeString = timeString + context.getString(R.string.second);
            } else {
                timeString += " ";
                timeString = timeString + context.getString(R.string.seconds_2);
            }
        }
    }


    public String getCompletedDateDisplay() {
        return completedDateDisplay;
    }

    public String getCompletedDateSaving() {
        return completedDateSaving;
    }

    public String getCompletionType() {
        return completionType;
    }

    public Integer getHistoryTaskId() {
        return historyTaskId;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Total minutes including hours times 60, not the minutes part shown in timeString.
     */
    public Integer getMinutes() {
        return minutes;
    }

    public String getNote() {
        return note;
    }

    public Integer getSeconds() {
        return seconds;
    }

    public Integer getTaskId() {
        return taskId;
    }

    public Integer getTimeSeconds() {
        return timeSeconds;
    }

    public String getTimeString() {
        return timeString;
    }

    /**
     * Also stores context, so this call can prepare an entry made with the no-arg constructor. The
     * display uses the current completionType field, so for a skipped entry, set the type first if
     * the skipped text should appear.
     */
    public void setCompletedDateSaving(String completedDateSaving, Context context) {
        this.completedDateSaving = completedDateSaving;
        this.context = context;
        setCompletedDateDisplay(completedDateSaving, completionType);
    }

    public void setCompletionType(String completionType) {
        this.completionType = completionType;
    }

    public void setHistoryTaskId(Integer historyTaskId) {
        this.historyTaskId = historyTaskId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    /**
     * Recomputes timeString, minutes and seconds on every call. It needs context to be set and a
     * non-null value.
     */
    public void setTimeSeconds(Integer timeSeconds) {
        this.timeSeconds = timeSeconds;
        setTimeString();
    }
}
