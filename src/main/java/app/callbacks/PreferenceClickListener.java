package app.callbacks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.Preference;

import com.zaltevik.runmylife.data.Reminder;
import com.zaltevik.runmylife.ui.ReminderTimePickerDialog;
import com.zaltevik.runmylife.ui.fragment.SettingsFragment;
import com.zaltevik.runmylife.util.UtilDateService;

/**
 * One listener for three settings entries chosen by action: 0 backs up, 1 restores, any other
 * value opens the reminder time picker. It also receives the notification permission result in onActivityResult.
 */
public final class PreferenceClickListener implements Preference.OnPreferenceClickListener, androidx.activity.result.ActivityResultCallback<Boolean> {
    public final int action;
    public final SettingsFragment fragment;

    public PreferenceClickListener(SettingsFragment settingsFragment, int action) {
        this.action = action;
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.action) {
            case 0: {
                BackupRestoreCallbacks backupRestoreCallbacks = this.fragment.callbacks;
                // With no callbacks set nothing happens, but the click still returns true.
                if (backupRestoreCallbacks != null) {
                    backupRestoreCallbacks.backup();
                    break;
                }
                break;
            }
            case 1: {
                BackupRestoreCallbacks backupRestoreCallbacks = this.fragment.callbacks;
                if (backupRestoreCallbacks != null) {
                    backupRestoreCallbacks.restore();
                    break;
                }
                break;
            }
            default: {
                // The POST_NOTIFICATIONS runtime permission exists only from API 33, so older
                // versions go straight to the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Context context = this.fragment.context;
                    // Ask for the notification permission first
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                        // The picker is not shown on this click. If the request is granted, onActivityResult
                        // starts the notification alarm.
                        this.fragment.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                        return true;
                    }
                }
                Reminder reminderTime = UtilDateService.getReminderTime(this.fragment.context);
                int hour = reminderTime.getHour();
                int minute = reminderTime.getMinute();
                ReminderTimePickerDialog reminderTimePickerDialog;
                // Hour 0 opens the picker without arguments, so the stored minute is not passed
                // either.
                if (hour == 0) {
                    reminderTimePickerDialog = new ReminderTimePickerDialog();
                } else {
                    reminderTimePickerDialog = new ReminderTimePickerDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("hour", hour);
                    bundle.putInt("minute", minute);
                    reminderTimePickerDialog.setArguments(bundle);
                }
                // The picker opens only while pendingTimeRequest is 0. It becomes 1 here and
                // sendTimeBack or a cancelled picker sets it back to 0.
                int pendingRequest = this.fragment.pendingTimeRequest;
                if (pendingRequest == 0) {
                    this.fragment.pendingTimeRequest = pendingRequest + 1;
                    reminderTimePickerDialog.show(this.fragment.getChildFragmentManager(), "date");
                    break;
                }
                break;
            }
        }
        return true;
    }

    @Override
    public final void onActivityResult(Boolean result) {
        // Boolean.TRUE.equals is false for a null result, so only an explicit true starts the
        // alarm.
        if (Boolean.TRUE.equals(result)) {
            this.fragment.startNotificationAlarm();
        }
    }
}
