package util;

import android.database.Cursor;

/**
 * Small helpers for messages and cursor reads.
 */
public class ErrorMessages {

    /** The object's text followed by the message, as in "MainActivity@1f must implement ...". */
    public static String format(Object source, String message) {
        return String.valueOf(source).concat(message);
    }

    /** The column's value, or null when it is SQL NULL. */
    public static Integer getInteger(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }
}
