package app.callbacks;

import android.view.View;

import com.zaltevik.runmylife.ui.fragment.EditTaskHistoryFragment;

/**
 * Action 0 adds a minute and 1 removes one. Action 2 adds a second and 3 removes one. Any other
 * value calls datePicker.
 */
public final class EditTaskHistoryClickListener implements View.OnClickListener {
    public final int action;
    public final EditTaskHistoryFragment fragment;

    public EditTaskHistoryClickListener(EditTaskHistoryFragment editTaskHistoryFragment, int i) {
        this.action = i;
        this.fragment = editTaskHistoryFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                int defaultValue = EditTaskHistoryFragment.DEFAULT_VALUE;
                this.fragment.minutePlusOne();
                return;
            }
            case 1: {
                int defaultValue = EditTaskHistoryFragment.DEFAULT_VALUE;
                this.fragment.minuteMinusOne();
                return;
            }
            case 2: {
                int defaultValue = EditTaskHistoryFragment.DEFAULT_VALUE;
                this.fragment.secondPlusOne();
                return;
            }
            case 3: {
                int defaultValue = EditTaskHistoryFragment.DEFAULT_VALUE;
                this.fragment.secondMinusOne();
                return;
            }
            default: {
                int defaultValue = EditTaskHistoryFragment.DEFAULT_VALUE;
                this.fragment.datePicker();
                return;
            }
        }
    }
}
