/*
 * Host contract for finishing, refreshing the repeat text and setting a start date.
 */
package app.callbacks;

import java.util.Calendar;

public interface TaskEditCallbacks {
    void finishActivity();

    void updateRepeatText();

    void updateStartDate(String date, Calendar calendar);
}
