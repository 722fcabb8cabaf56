/*
 * Holds a menu row's title text and divider line, stored as the row's view tag.
 */
package app.taskui;

import android.view.View;
import android.widget.TextView;

public final class MenuRowHolder {
    public TextView name;
    public View line;
}
