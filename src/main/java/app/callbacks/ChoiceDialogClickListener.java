/*
 * Writes the row picked in a settings list dialog to a preference and shows that item's name as
 * the preference summary. Action 0 targets the first-day-of-week setting and every other action
 * targets the theme. ChoicePreferenceClickListener creates these with 0 for the days list and 1
 * for the themes list.
 */
package app.callbacks;

import android.content.DialogInterface;

import androidx.preference.Preference;

import com.zaltevik.runmylife.ui.fragment.SettingsFragment;
import com.zaltevik.runmylife.util.UtilPreferenceService;

public final class ChoiceDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SettingsFragment fragment;
    public final Preference preference;

    public ChoiceDialogClickListener(SettingsFragment settingsFragment, Preference preference, int action) {
        this.action = action;
        this.fragment = settingsFragment;
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is the row index of the picked item. It is stored as is and also used to look up the
        // summary text.
        switch (this.action) {
            case 0: {
                // Picking the third row, for example, stores 2 under prefs_first_day_of_week, and
                // the summary becomes whatever getFirstDayOfWeekName returns for 2.
                UtilPreferenceService.setIntegerPreference(this.fragment.context, "prefs_first_day_of_week", which);
                this.preference.setSummary(UtilPreferenceService.getFirstDayOfWeekName(this.fragment.context, which));
                return;
            }
            default: {
                UtilPreferenceService.setIntegerDefaultPreferences(this.fragment.context, "prefs_theme", which);
                this.preference.setSummary(UtilPreferenceService.getThemeName(this.fragment.context, which));
                return;
            }
        }
    }
}
