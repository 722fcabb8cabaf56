/*
 * Dialog button handler for the master-task screen: type 0 cancels the dialog and dismisses the
 * fragment, while 1 and any other type add the selected tasks.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.zaltevik.runmylife.ui.fragment.MasterTaskFragment;

public final class MasterTaskDialogListener implements DialogInterface.OnClickListener {

    public final int type;
    public final MasterTaskFragment fragment;

    public MasterTaskDialogListener(final MasterTaskFragment fragment, final int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (this.type) {
            case 0:
                // Cancelling closes the confirmation dialog itself; dismissing then closes the
                // master-task fragment.
                dialog.cancel();
                this.fragment.dismiss();
                break;
            case 1:
                this.fragment.addSelectedTasks();
                break;
            default:
                this.fragment.addSelectedTasks();
                break;
        }
    }
}
