/*
 * Collects the TextViews of the category screen from the fragment's root view in one pass. Callers
 * then update the code, name and colour values, and the use, task, master task and finished task
 * label and value pairs, through this one object.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.ui.fragment.NewCategoryFragment;

public final class CategoryFieldViews {
    public TextView codeView;
    public TextView nameView;
    public TextView colourView;
    public TextView useLabelView;
    public TextView taskLabelView;
    public TextView masterTaskLabelView;
    public TextView finishedTaskLabelView;
    public TextView useValueView;
    public TextView taskCountView;
    public TextView masterTaskCountView;
    public TextView finishedTaskCountView;

    public CategoryFieldViews(NewCategoryFragment newCategoryFragment) {
        View view = newCategoryFragment.getView();
        // getView() is null before the fragment's view is created. In that case no lookup runs and
        // all eleven fields stay null, so this object must be built afterwards.
        if (view != null) {
            codeView = view.findViewById(R.id.category_code_value);
            nameView = view.findViewById(R.id.category_name_value);
            colourView = view.findViewById(R.id.circle_colour_value);
            useValueView = view.findViewById(R.id.category_use_value);
            useLabelView = view.findViewById(R.id.category_use_label);
            taskCountView = view.findViewById(R.id.category_task_value);
            taskLabelView = view.findViewById(R.id.category_task_label);
            masterTaskCountView = view.findViewById(R.id.category_master_task_value);
            masterTaskLabelView = view.findViewById(R.id.category_master_task_label);
            finishedTaskCountView = view.findViewById(R.id.category_finished_task_value);
            finishedTaskLabelView = view.findViewById(R.id.category_finished_task_label);
        }
    }
}
