package com.zaltevik.runmylife.util;

import android.content.Context;

import com.zaltevik.runmylife.data.Reminder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers. Dates are stored as yyyy-MM-dd strings; display texts use the device locale.
 */
public class UtilDateService {
    private static final String SAVE_FORMAT = "yyyy-MM-dd";
    private static final String DISPLAY_FORMAT = "EEE d MMM yyyy";
    private static final long AD_INTERVAL_MINUTES = 20;
    private static final long AD_MAX_HOURS = 24;

    private static SimpleDateFormat saving() {
        SimpleDateFormat format = new SimpleDateFormat(SAVE_FORMAT, Locale.US);
        format.setLenient(false);
        return format;
    }

    private static Calendar parse(String ymd) {
        if (ymd == null) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(saving().parse(ymd));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    private static Calendar today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static String format(Calendar calendar) {
        return saving().format(calendar.getTime());
    }

    public String getCurrentDate() {
        return format(today());
    }

    public String getCurrentDateFormatted() {
        return formatDateForDisplay(getCurrentDate());
    }

    /** Null stays null; a text that is not a date ("Never") comes back as it is. */
    public String formatDateForDisplay(String ymd) {
        Calendar calendar = parse(ymd);
        if (calendar == null) {
            return ymd;
        }
        return new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).format(calendar.getTime());
    }

    /** The long date without its weekday ("16 December 2026"): callers put the weekday before it. */
    public String formatLongDate(String ymd) {
        Calendar calendar = parse(ymd);
        if (calendar == null) {
            return ymd;
        }
        return new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    /** Lenient: day 0 is the last day of the month before, as "yesterday" callers pass it. */
    public String formatDateForSaving(int year, int month, int day) {
        Calendar calendar = today();
        calendar.setLenient(true);
        calendar.set(year, month, day);
        return format(calendar);
    }

    /** Days from the first date to the second: positive when the second is later. */
    public int daysDiff(String from, String to) {
        Calendar start = parse(from);
        Calendar end = parse(to);
        if (start == null || end == null) {
            return 0;
        }
        return (int) Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /** Days from the date to today: positive for a past date. */
    public long daysFromToday(String ymd) {
        return daysDiff(ymd, getCurrentDate());
    }

    public String dateAdd(String ymd, int days) {
        Calendar calendar = parse(ymd);
        if (calendar == null) {
            return ymd;
        }
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(calendar);
    }

    public boolean isToday(String ymd) {
        return getCurrentDate().equals(ymd);
    }

    /** Calendar numbering: 1 is Sunday. */
    public int getDayOfTheWeekInteger(String ymd) {
        Calendar calendar = parse(ymd);
        return calendar == null ? 0 : calendar.get(Calendar.DAY_OF_WEEK);
    }

    /** The first date on or after the start date that falls on the given Calendar weekday. */
    public String getNextDayOfWeek(int calendarDay, String startYmd) {
        Calendar calendar = parse(startYmd);
        if (calendar == null) {
            calendar = today();
        }
        while (calendar.get(Calendar.DAY_OF_WEEK) != calendarDay) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return format(calendar);
    }

    public String getDayOfTheWeek(String ymd) {
        Calendar calendar = parse(ymd);
        return calendar == null ? null : new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
    }

    public String getMonth(String ymd) {
        Calendar calendar = parse(ymd);
        return calendar == null ? null : new SimpleDateFormat("MMMM", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * The last day of the current week, for a week that starts on firstDay (0 is Sunday, 6 is
     * Saturday).
     */
    public String getLastDayOfWeek(int firstDay) {
        Calendar calendar = today();
        int lastDay = (firstDay + 6) % 7 + Calendar.SUNDAY;
        while (calendar.get(Calendar.DAY_OF_WEEK) != lastDay) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return format(calendar);
    }

    public String getLastDayOfMonth() {
        Calendar calendar = today();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(calendar);
    }

    public String getFirstDayOfNextMonth() {
        Calendar calendar = today();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        return format(calendar);
    }

    public String getLastDayOfNextMonth() {
        Calendar calendar = today();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(calendar);
    }

    /**
     * 0 while less than 20 minutes have passed since the last ad (pref last_ad_shown), 1 after
     * that, 2 after more than 24 hours or when no ad was shown yet.
     */
    public int showAdAgain(Context context) {
        String lastShown = UtilPreferenceService.getStringPreferences(context, "last_ad_shown", null);
        if (lastShown == null) {
            return 2;
        }
        Date last;
        try {
            last = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(lastShown);
        } catch (ParseException e) {
            return 2;
        }
        long minutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - last.getTime());
        if (minutes > TimeUnit.HOURS.toMinutes(AD_MAX_HOURS)) {
            return 2;
        }
        return minutes < AD_INTERVAL_MINUTES ? 0 : 1;
    }

    /** The daily reminder time, stored as H:mm in notifications_time (8:30 when unset). */
    public static Reminder getReminderTime(Context context) {
        String time = UtilPreferenceService.getStringDefaultPreferences(context, "notifications_time", "8:30");
        String[] parts = time.split(":");
        return new Reminder(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
    }
}
