/*
 * Plain holder for a category row's code text, name text and icon view.
 */
package app.taskui;

import android.widget.ImageView;
import android.widget.TextView;

public final class CategoryHolder {
    public TextView code;
    public TextView name;
    public ImageView icon;
}
