/*
 * Holds one task row of a schedule list with its category code and colour, and prepares the texts
 * shown for it from Android string resources. Each constructor records today's date from
 * UtilDateService, copies the row values and then derives the relative-day texts. setLastDays and
 * setNextDays compute day differences against today and hand off to their text builders, and the
 * fullest constructor also formats the average time. The three constructors fill different subsets
 * of fields, so any field a constructor does not set stays null, along with the texts that depend
 * on it. header and overdue are set afterwards through their setters.
 */
package com.zaltevik.runmylife.data;

import android.content.Context;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.util.UtilDateService;

public class TaskScheduleCategoryView {

    /**
     * Stays -1 unless the first constructor sets it; the other two constructors leave it at -1.
     */
    private Integer taskId = -1;
    private String taskName;
    private int taskIsFinished;
    private String taskNextDate;
    private String taskLastDate;
    private String categoryColourHexCode;
    private String categoryCode;
    private int scheduleRepeatNumber;
    private String scheduleRepeatText;
    private transient int timeSeconds;
    private String timeOfDay;
    private String header;
    private transient String timeString;
    /**
     * The day counts stay null when there is no date to compare, and the text builders then fall
     * back to their no-history or Never text.
     */
    private transient Integer lastDays = null;
    private transient Integer nextDays = null;
    private transient String nextDaysText;
    private transient String lastDaysText;
    private transient String currentDate;
    private transient Context context;
    /**
     * Initialised before any constructor body runs, so each constructor can use it on its first
     * line to read the current date.
     */
    private UtilDateService utilDateService = new UtilDateService();
    private String taskNextDateDisplay;
    private String taskLastDateDisplay;
    private boolean overdue;

    /**
     * Fullest form: context is assigned before setTimeString, setLastDays and setNextDays, which
     * all read it. A null last date is replaced by Never in both the field and the local variable,
     * so setLastDays skips the day difference.
     */
    public TaskScheduleCategoryView(int taskId, String taskName, int taskIsFinished, String taskNextDate, String taskLastDate, String categoryColourHexCode, String categoryCode, int scheduleRepeatNumber, String scheduleRepeatText, int timeSeconds, String timeOfDay, Context context) {
        this.currentDate = utilDateService.getCurrentDate();
        this.taskId = taskId;
        this.taskName = taskName;
        this.taskIsFinished = taskIsFinished;
        this.taskNextDate = taskNextDate;
        this.taskLastDate = taskLastDate;
        if (taskLastDate == null) {
            taskLastDate = "Never";
            this.taskLastDate = taskLastDate;
        }
        this.taskNextDateDisplay = utilDateService.formatDateForDisplay(taskNextDate);
        this.taskLastDateDisplay = utilDateService.formatDateForDisplay(taskLastDate);
        this.categoryColourHexCode = categoryColourHexCode;
        this.categoryCode = categoryCode;
        this.scheduleRepeatNumber = scheduleRepeatNumber;
        this.scheduleRepeatText = scheduleRepeatText;
        this.timeSeconds = timeSeconds;
        this.context = context;
        this.timeOfDay = timeOfDay;
        setTimeString();
        setLastDays(taskLastDate);
        setNextDays(taskNextDate);
    }

    /**
     * Same derivation, but without id, average time or time of day: taskId stays -1 and timeString
     * stays null.
     */
    public TaskScheduleCategoryView(String taskName, int taskIsFinished, String categoryColourHexCode, String categoryCode, String taskNextDate, String taskLastDate, int scheduleRepeatNumber, String scheduleRepeatText, Context context) {
        this.currentDate = utilDateService.getCurrentDate();
        this.taskName = taskName;
        this.taskIsFinished = taskIsFinished;
        this.categoryColourHexCode = categoryColourHexCode;
        this.categoryCode = categoryCode;
        this.taskNextDate = taskNextDate;
        this.taskLastDate = taskLastDate;
        if (taskLastDate == null) {
            taskLastDate = "Never";
            this.taskLastDate = taskLastDate;
        }
        this.taskNextDateDisplay = utilDateService.formatDateForDisplay(taskNextDate);
        this.taskLastDateDisplay = utilDateService.formatDateForDisplay(taskLastDate);
        this.scheduleRepeatNumber = scheduleRepeatNumber;
        this.scheduleRepeatText = scheduleRepeatText;
        this.context = context;
        setLastDays(taskLastDate);
        setNextDays(taskNextDate);
    }

    /**
     * Only last-date data: setNextDays is never called, so nextDays and nextDaysText stay null.
     * Read getNextDays only from objects built by the other constructors, because it unboxes that
     * count.
     */
    public TaskScheduleCategoryView(String taskName, String categoryColourHexCode, String categoryCode, String taskLastDate, Context context) {
        this.currentDate = utilDateService.getCurrentDate();
        this.taskName = taskName;
        this.categoryColourHexCode = categoryColourHexCode;
        this.categoryCode = categoryCode;
        this.taskLastDate = taskLastDate;
        if (taskLastDate == null) {
            taskLastDate = "Never";
            this.taskLastDate = taskLastDate;
        }
        this.taskLastDateDisplay = utilDateService.formatDateForDisplay(taskLastDate);
        this.context = context;
        setLastDays(taskLastDate);
    }

    /**
     * The count is daysDiff(last date, today), which the text builder reads as 0 for today, 1 for
     * yesterday, and otherwise as a number of days ago. Never and null leave lastDays null.
     */
    private void setLastDays(String lastDate) {
        if (lastDate != null && !lastDate.equals("Never")) {
            lastDays = utilDateService.daysDiff(lastDate, currentDate);
        }
        setLastDaysText();
    }

    /**
     * Builds the label and a space, then today, yesterday or the days-ago template with xxx
     * replaced by the count (a count of 5 puts 5 in the template), then the display date in
     * parentheses. Without a count or a non-empty display date, the whole text, prefix included,
     * becomes the no-history string and no date is added.
     */
    private void setLastDaysText() {
        lastDaysText = context.getString(R.string.last);
        lastDaysText += " ";
        if (lastDays != null && taskLastDateDisplay != null && !taskLastDateDisplay.isEmpty()) {
            if (lastDays == 0) {
                lastDaysText += context.getString(R.string.today);
            } else if (lastDays == 1) {
                lastDaysText += context.getString(R.string.yesterday_pc);
            } else {
                lastDaysText += context.getString(R.string.last_xxx_days_ago);
                lastDaysText = lastDaysText.replace("xxx", String.valueOf(lastDays));
            }
        } else {
            lastDaysText = context.getString(R.string.last_no_history);
        }

        // Uses the same test as above, so the date is appended only after a relative text.
        if (lastDays != null && taskLastDateDisplay != null && !taskLastDateDisplay.isEmpty()) {
            lastDaysText += " (";
            lastDaysText += taskLastDateDisplay;
            lastDaysText += ")";
        }

    }

    /**
     * The count is daysDiff(today, next date), and the text builder treats negative counts as past
     * due. A null date leaves nextDays null.
     */
    private void setNextDays(String nextDate) {
        if (nextDate != null) {
            nextDays = utilDateService.daysDiff(currentDate, nextDate);
        }
        setNextDaysText();
    }

    /**
     * Checks -1 before the general negative case, so yesterday gets its own wording. For example,
     * -4 fills the days-ago template with Math.abs(-4) = 4, 0 gives today, 1 gives tomorrow and 6
     * fills the due-in template with 6, and the display date then follows in parentheses. With no
     * count or display date, the label is followed by Never and no date.
     */
    private void setNextDaysText() {
        nextDaysText = context.getString(R.string.next);
        nextDaysText += " ";
        if (nextDays != null && taskNextDateDisplay != null && !taskNextDateDisplay.isEmpty()) {
            if (nextDays == -1) {
                nextDaysText += context.getString(R.string.due_yesterday);
            } else if (nextDays < 0) {
                nextDaysText += context.getString(R.string.due_xxx_days_ago);
                nextDaysText = nextDaysText.replace("xxx", String.valueOf(Math.abs(nextDays)));
            } else if (nextDays == 0) {
                nextDaysText += context.getString(R.string.due_today);
            } else if (nextDays == 1) {
                nextDaysText += context.getString(R.string.due_tomorrow);
            } else {
                nextDaysText += context.getString(R.string.due_in_xxx_days);
                nextDaysText = nextDaysText.replace("xxx", String.valueOf(nextDays));
            }
        } else {
            nextDaysText += "Never";
        }

        if (nextDays != null && taskNextDateDisplay != null && !taskNextDateDisplay.isEmpty()) {
            nextDaysText += " (";
            nextDaysText += taskNextDateDisplay;
            nextDaysText += ")";
        }
    }

    /**
     * Builds only the text, with no minute or second fields. Zero gives the label and the no-time
     * text. 90 seconds gives 1 with the minute word, then 30 with the seconds word. 3661 gives 1
     * hour, then (3661 - 3600) / 60 = 1 minute and 1 second. Negative values fall into the
     * under-a-minute branch and add nothing.
     */
    private void setTimeString() {
        timeString = context.getString(R.string.average_time);
        timeString = timeString + ": ";
        if (timeSeconds == 0) {
            timeString = timeString + "NO TIME";
        } else if (timeSeconds < 60) {
            setTimeStringSeconds(timeSeconds);
        } else if (timeSeconds >= 3600) {
            int hours = timeSeconds / 3600;
            int minutes = (timeSeconds - (hours * 3600)) / 60;
            int seconds = timeSeconds - (hours * 3600) - (minutes * 60);
            setTimeStringHours(hours);
            setTimeStringMinutes(minutes);
            setTimeStringSeconds(seconds);
        } else if (timeSeconds >= 60) {
            int minutes = timeSeconds / 60;
            int seconds = timeSeconds - (minutes * 60);
            setTimeStringMinutes(minutes);
            setTimeStringSeconds(seconds);
        }
    }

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
            // This is called only from setTimeString, where the text already starts with the
            // average-time label and a colon, so this branch appends to it.
            if (timeString != null && !timeString.equals("NO TIME")) {
                timeString = timeString + String.valueOf(minutes);
            } else {
                timeString = context.getString(R.string.average_time);
                timeString += " ";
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
     * The seconds are the last part of the text, so no trailing space is added; counts that are
     * not positive add nothing.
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

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getCategoryColourHexCode() {
        return categoryColourHexCode;
    }

    public String getHeader() {
        return header;
    }

    public Integer getLastDays() {
        return lastDays;
    }

    public String getLastDaysText() {
        return lastDaysText;
    }

    public int getNextDays() {
        return nextDays;
    }

    public String getNextDaysText() {
        return nextDaysText;
    }

    public boolean getOverdue() {
        return overdue;
    }

    public int getScheduleRepeatNumber() {
        return scheduleRepeatNumber;
    }

    public String getScheduleRepeatText() {
        return scheduleRepeatText;
    }

    public Integer getTaskId() {
        return taskId;
    }

    /**
     * True only for the stored value 1; any other number counts as not finished.
     */
    public boolean getTaskIsFinished() {
        return taskIsFinished == 1;
    }

    public String getTaskLastDate() {
        return taskLastDate;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskNextDate() {
        return taskNextDate;
    }

    public String getTimeOfDay() {
        return timeOfDay;
    }

    public int getTimeSeconds() {
        return timeSeconds;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Maps the stored integer flag: 1 means overdue, and every other value means not overdue.
     */
    public void setOverdue(int overdueInt) {
        if (overdueInt == 1) {
            this.overdue = true;
        } else {
            this.overdue = false;
        }
    }
}
