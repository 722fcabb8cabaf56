package app.forms;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zaltevik.runmylife.NewMasterTaskActivity;
import com.zaltevik.runmylife.R;

import app.listeners.FieldTextWatcher;
import app.listeners.ItemSelectListener;

/**
 * Looks up the fields of the NewMasterTaskActivity form and wires up the repeat listeners. The
 * activity's content view must already be set, or every lookup returns null.
 */
public final class MasterTaskFormViews {
    public final NewMasterTaskActivity activity;
    public final View nameInput;
    /** The repeat-number EditText. */
    public final View repeatInput;
    public final View repeatSpinner;
    public final View repeatLayout;
    public final View repeatLabel;
    public final View deletedCheckBox;
    public final View categoryCode;
    public final View categoryName;
    public final View repeatText;

    public MasterTaskFormViews(NewMasterTaskActivity activity) {
        this.activity = activity;
        this.nameInput = activity.findViewById(R.id.task_name);
        this.repeatInput = activity.findViewById(R.id.no_of_days);
        this.repeatSpinner = activity.findViewById(R.id.repeat_value);
        this.repeatLayout = activity.findViewById(R.id.repeat_layout);
        this.repeatLabel = activity.findViewById(R.id.repeat_label);
        this.deletedCheckBox = activity.findViewById(R.id.task_deleted);
        this.categoryCode = activity.findViewById(R.id.circle);
        this.categoryName = activity.findViewById(R.id.category_name);
        this.repeatText = activity.findViewById(R.id.repeat_text);
        // Both listeners read activity and repeatInput from this object, assigned above.
        ((EditText) repeatInput).addTextChangedListener(new FieldTextWatcher(2, this));
        ((Spinner) repeatSpinner).setOnItemSelectedListener(new ItemSelectListener(0, this));
    }
}
