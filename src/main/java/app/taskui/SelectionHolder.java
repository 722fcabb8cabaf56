/*
 * Holds the selection checkbox found in a row view. MasterTaskCheckListener reads the row's
 * MasterTask from this checkbox's tag.
 */
package app.taskui;

import android.view.View;
import android.widget.CheckBox;

import com.zaltevik.runmylife.R;

public final class SelectionHolder {
    public final CheckBox checkBox;

    public SelectionHolder(View rowView) {
        checkBox = rowView.findViewById(R.id.selected);
    }
}
