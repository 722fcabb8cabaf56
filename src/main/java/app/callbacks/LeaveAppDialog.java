/*
 * Dialog whose back-button handling depends on the owning fragment, chosen by type. TYPE_LEAVE_APP
 * casts the owner to PremiumFragment and asks its callbacks to leave the app. 1 casts it to
 * MasterTaskFragment and confirms leaving when tasks are selected. Any other value casts it to
 * TimerFragment and confirms cancelling a running or paused timer. The base Dialog back behaviour
 * is not invoked, so the dialog closes only through dismiss here or through the listeners on the
 * confirmation dialogs.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.ui.fragment.MasterTaskFragment;
import com.zaltevik.runmylife.ui.fragment.TimerFragment;

import java.util.ArrayList;

import app.listeners.DialogCancelListener;
import app.listeners.DialogClickListener;

public final class LeaveAppDialog extends Dialog {

    public static final int TYPE_LEAVE_APP = 0;
    public final int type;
    public final DialogFragment owner;

    /**
     * Fixes the type to TYPE_LEAVE_APP, so onBackPressed will cast the owner to PremiumFragment.
     */
    public LeaveAppDialog(final PremiumFragment owner, final FragmentActivity context, final int themeResId) {
        super(context, themeResId);
        this.type = TYPE_LEAVE_APP;
        this.owner = owner;
    }

    /**
     * The type must match the owner's class, or onBackPressed throws ClassCastException: 1 for a
     * MasterTaskFragment, and any value other than 0 or 1 for a TimerFragment.
     */
    public LeaveAppDialog(final DialogFragment owner, final FragmentActivity context, final int themeResId, final int type) {
        super(context, themeResId);
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onBackPressed() {
        switch (this.type) {
            case TYPE_LEAVE_APP:
                final PremiumFragment premiumFragment = (PremiumFragment) this.owner;
                if (premiumFragment.callbacks != null) {
                    premiumFragment.callbacks.leaveApp();
                }
                break;
            case 1:
                final MasterTaskFragment masterTaskFragment = (MasterTaskFragment) this.owner;
                // Refreshes selectedIds before it is read, so the count reflects the current
                // selection rather than a stale list.
                masterTaskFragment.collectSelectedIds();
                final ArrayList<Integer> selectedTasks = masterTaskFragment.selectedIds;
                if (selectedTasks.size() > 0) {
                    if (selectedTasks.size() > 0) {
                        String neutralLabel;
                        if (selectedTasks.size() == 1) {
                            neutralLabel = masterTaskFragment.getString(R.string.action_add_task);
                        } else {
                            neutralLabel = masterTaskFragment.getString(R.string.action_add_tasks);
                        }
                        final AlertDialog.Builder builder = new AlertDialog.Builder(masterTaskFragment.activity);
                        // With 3 selected tasks, the plural warning has "xxx" replaced by "3". Yes
                        // closes the fragment through MasterTaskDialogListener type 0, the neutral
                        // button adds the selected tasks through type 1, and No goes to
                        // DialogCancelListener.
                        builder.setMessage(
                                (selectedTasks.size() == 1) ?
                                        masterTaskFragment.getString(R.string.warning_leave_master_list_single) :
                                        masterTaskFragment.getString(R.string.warning_leave_master_list_multiple).replace("xxx",
                                                String.valueOf(selectedTasks.size())))
                                .setPositiveButton(masterTaskFragment.getString(R.string.yes_upper), new MasterTaskDialogListener(masterTaskFragment, 0))
                                .setNegativeButton(masterTaskFragment.getString(R.string.no_upper), new DialogCancelListener(15))
                                .setNeutralButton(neutralLabel, new MasterTaskDialogListener(masterTaskFragment, 1));
                        builder.create().show();
                    }
                } else {
                    // With nothing selected, the dialog closes at once without asking.
                    this.dismiss();
                }
                break;
            default:
                final TimerFragment timerFragment = (TimerFragment) this.owner;
                // A timer that has never run and holds no elapsed time has nothing to lose, so the
                // dialog closes directly. A running or paused timer gets a non-cancelable
                // confirmation instead.
                if (!timerFragment.timerStarted && timerFragment.elapsedTime <= 0L) {
                    this.dismiss();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(timerFragment.getActivity());
                    builder.setMessage(timerFragment.getString(R.string.cancel_timer))
                            .setCancelable(false)
                            .setNegativeButton(timerFragment.getString(R.string.yes_upper), new DialogClickListener(this, 3))
                            .setPositiveButton(timerFragment.getString(R.string.no_continue), new DialogCancelListener(23));
                    builder.create().show();
                }
                break;
        }
    }
}
