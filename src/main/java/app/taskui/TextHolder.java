/*
 * Holds one TextView reference, set and read by whichever adapter uses it.
 */
package app.taskui;

import android.widget.TextView;

public final class TextHolder {
    public TextView text;
}
