package com.zaltevik.runmylife.data;

/**
 * The time of day of the daily reminder.
 */
public class Reminder {
    private final int hour;
    private final int minute;

    public Reminder(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
