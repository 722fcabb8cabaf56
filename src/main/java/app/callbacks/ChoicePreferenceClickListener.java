/*
 * Opens a list dialog when a settings entry is tapped. Action 0 shows the days array under the
 * first-day-of-week title, and any other action shows the themes array. Each item tap goes to a
 * ChoiceDialogClickListener that saves the row and updates this preference's summary. The cancel
 * button gets its own DialogCancelListener.
 */
package app.callbacks;

import android.app.AlertDialog;

import androidx.preference.Preference;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.ui.fragment.SettingsFragment;
import app.listeners.DialogCancelListener;

public final class ChoicePreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final int action;
    public final SettingsFragment fragment;
    public final Preference preference;

    public ChoicePreferenceClickListener(SettingsFragment settingsFragment, Preference preference, int action) {
        this.action = action;
        this.fragment = settingsFragment;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.action) {
            case 0: {
                // The preference passed to this method is not used; the summary is set on the one
                // given at construction, and false is returned after the dialog is shown.
                new AlertDialog.Builder(this.fragment.context).setNegativeButton(android.R.string.cancel, new DialogCancelListener(20)).setTitle(R.string.first_day_of_week).setItems(R.array.days, new ChoiceDialogClickListener(this.fragment, this.preference, 0)).show();
                return false;
            }
            default: {
                new AlertDialog.Builder(this.fragment.context).setNegativeButton(android.R.string.cancel, new DialogCancelListener(21)).setTitle(R.string.screen_colours_summary).setItems(R.array.themes, new ChoiceDialogClickListener(this.fragment, this.preference, 1)).show();
                return false;
            }
        }
    }
}
