/*
 * Routes button taps on the task history edit screen to the EditTaskHistoryFragment by a fixed
 * action code: 0 calls minutePlusOne, 1 minuteMinusOne, 2 secondPlusOne, 3 secondMinusOne, and any
 * other code calls datePicker. Because the code is fixed at construction, each behaviour needs its
 * own instance.
 */
package app.callbacks;

import android.view.View;

import com.zaltevik.runmylife.ui.fragment.EditTaskHistoryFragment;

public final class EditTaskHistoryClickListener implements View.OnClickListener {
    public final int action;
    public final EditTaskHistoryFragment fragment;

    public EditTaskHistoryClickListener(EditTaskHistoryFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                this.fragment.minutePlusOne();
                return;
            }
            case 1: {
                this.fragment.minuteMinusOne();
                return;
            }
            case 2: {
                this.fragment.secondPlusOne();
                return;
            }
            case 3: {
                this.fragment.secondMinusOne();
                return;
            }
            default: {
                this.fragment.datePicker();
                return;
            }
        }
    }
}
