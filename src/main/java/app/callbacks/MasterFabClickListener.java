/*
 * Handles taps on the master-list floating buttons, with the type fixed at construction deciding
 * the action. Opening and closing the menu both read and flip the fragment's shared fabMenuOpen
 * flag, so one listener alternates between the two animations. The close path posts a FabMenuHider
 * on a Handler to run after 400 ms, giving the slide-back animation time to play. The add-selected
 * path calls collectSelectedIds before reading selectedIds.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.ui.fragment.MasterTaskFragment;
import com.zaltevik.runmylife.util.UtilDateService;

import java.util.ArrayList;

import app.listeners.DialogCancelListener;
import closelisteners.FabMenuHider;

/**
 * Master list FAB. Type 0 opens the start date picker, 3 or above adds a master task, 1 toggles
 * the fab menu, and 2 adds the selected tasks.
 */
public final class MasterFabClickListener implements View.OnClickListener {

    /**
     * Values 3 and above, as well as negative values, fall to the default branch, which adds a
     * master task.
     */
    public final int type;
    public final MasterTaskFragment fragment;

    public MasterFabClickListener(final MasterTaskFragment fragment, final int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        switch (this.type) {
            case 0:
                this.fragment.showDatePicker();
                break;
            case 1:
                if (!this.fragment.fabMenuOpen) {
                    this.fragment.fabMenuOpen = true;
                    // Resources are cached on the fragment on first use and reused on later taps.
                    if (this.fragment.resources == null) {
                        this.fragment.resources = this.fragment.getResources();
                    }
                    // The rotation is animated only on Lollipop and later; older devices just get
                    // the icon swap below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        this.fragment.mainFab.animate().rotationBy(180.0f);
                    }
                    // The open offsets are negated, so the layouts slide upward by the dimension
                    // values.
                    if (this.fragment.resources != null) {
                        this.fragment.secondaryFabLayout.animate().translationY(-this.fragment.resources.getDimension(R.dimen.master_list_fab_open));
                        this.fragment.tertiaryFabLayout.animate().translationY(-this.fragment.resources.getDimension(R.dimen.master_list_add_task_open));
                    }
                    this.fragment.secondaryFabLayout.setVisibility(View.VISIBLE);
                    this.fragment.tertiaryFabLayout.setVisibility(View.VISIBLE);
                    this.fragment.mainFab.setImageResource(R.drawable.ic_clear_white_24dp);
                } else {
                    this.fragment.fabMenuOpen = false;
                    // Without a fab container, the flag is still cleared but no animation or icon
                    // change happens.
                    if (this.fragment.fabContainer != null) {
                        if (this.fragment.resources == null) {
                            this.fragment.resources = this.fragment.getResources();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            this.fragment.mainFab.animate().rotationBy(-180.0f);
                        }
                        if (this.fragment.resources != null) {
                            this.fragment.secondaryFabLayout.animate().translationY(this.fragment.resources.getDimension(R.dimen.master_list_fab_close));
                            this.fragment.tertiaryFabLayout.animate().translationY(this.fragment.resources.getDimension(R.dimen.master_list_add_task_close));
                        }
                        // The layouts stay visible while they slide back; FabMenuHider runs after
                        // 400 ms, once the animation has had time to play.
                        new Handler().postDelayed(new FabMenuHider(this.fragment, 17), 400L);
                        this.fragment.mainFab.setImageResource(R.drawable.ic_action_add);
                    }
                }
                break;
            case 2:
                this.fragment.collectSelectedIds();
                final ArrayList<Integer> selectedTasks = this.fragment.selectedIds;
                // With nothing selected, a short toast asks the user to choose.
                if (selectedTasks.size() == 0) {
                    Toast.makeText(this.fragment.activity, R.string.master_list_choose_tasks, Toast.LENGTH_SHORT).show();
                } else if (selectedTasks.size() > 1) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.fragment.activity);
                    // For 4 selected tasks, "xxx" in the message becomes "4".
                    final String message = this.fragment.getString(R.string.action_add_master_list_tasks)
                            .replace("xxx", String.valueOf(selectedTasks.size()));
                    // The chosen date comes from MasterTaskFragment's static selectedYear,
                    // selectedMonth and selectedDay, passed through formatDateForSaving before
                    // daysDiff compares it with today.
                    final UtilDateService dateService = this.fragment.dateService;
                    // warn when the chosen day lies before today
                    alertDialog.setMessage(dateService.daysDiff(dateService.getCurrentDate(),
                            dateService.formatDateForSaving(MasterTaskFragment.selectedYear, MasterTaskFragment.selectedMonth, MasterTaskFragment.selectedDay))
                            < 0 ? message.concat("\n\n").concat(this.fragment.getString(R.string.master_list_previous_day)) : message)
                            .setPositiveButton(R.string.action_add_tasks, new MasterTaskDialogListener(this.fragment, 2))
                            .setNegativeButton(android.R.string.cancel, new DialogCancelListener(16));
                    // Confirming runs MasterTaskDialogListener type 2, which calls
                    // addSelectedTasks.
                    alertDialog.create().show();
                } else {
                    this.fragment.addSelectedTasks();
                }
                break;
            default:
                this.fragment.addMasterTask();
                break;
        }
    }
}
