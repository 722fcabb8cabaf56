package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltevik.runmylife.SettingsActivity;
import com.zaltevik.runmylife.data.BackupCounts;

/**
 * Receives the local ACTION_FINISHED_BACKUP broadcast from BackupService and shows the result on
 * the settings screen. The counts are missing when nothing was backed up.
 */
public final class BackupFinishedListener extends BroadcastReceiver {
    public final int kind;
    public final SettingsActivity activity;

    public BackupFinishedListener(SettingsActivity settingsActivity, int kind) {
        this.activity = settingsActivity;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        BackupCounts counts = null;
        if (intent.hasExtra("task") && intent.hasExtra("history") && intent.hasExtra("category")
                && intent.hasExtra("master")) {
            counts = new BackupCounts(intent.getIntExtra("category", 0), intent.getIntExtra("task", 0),
                    intent.getIntExtra("history", 0), intent.getIntExtra("master", 0));
        }
        SettingsActivity.showBackupResult(activity, counts);
    }
}
