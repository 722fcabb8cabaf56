package app.listeners;

import android.content.DialogInterface;

/**
 * The cancel button of the app's dialogs: it closes the dialog. The kind tells the dialogs apart
 * and changes nothing.
 */
public class DialogCancelListener implements DialogInterface.OnClickListener {
    public DialogCancelListener(int kind) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
