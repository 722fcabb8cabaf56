/*
 * Runs a backup on the IntentService worker thread, but only when storage permissions are granted.
 * The file name comes from the intent, or "backup" if none is given. When the caller asks for
 * showSnackBar, it also sends a local broadcast with the finished-backup action. That broadcast
 * carries the per-table record counts when the backup returns them, so a listener can report the
 * result.
 */
package com.zaltevik.runmylife.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltevik.runmylife.SettingsActivity;
import com.zaltevik.runmylife.data.BackupCounts;
import com.zaltevik.runmylife.util.UpdateDeleteService;
import com.zaltevik.runmylife.util.UtilStaticService;

/**
 * Custom IntentService class
 */
public class BackupService extends IntentService {

    /**
     * The no-argument constructor names the worker thread after the class, which lets the system
     * create the service from an intent.
     */
    public BackupService() {
        super(BackupService.class.getSimpleName());
    }

    public BackupService(String name) {
        super(name);
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        UpdateDeleteService updateDeleteService = new UpdateDeleteService();

        if (UtilStaticService.hasStoragePermissions(this)) {
            String fileName = intent.getStringExtra("fileName");
            // A missing extra falls back to "backup", so the backup call never receives a null
            // name.
            if (fileName == null) {
                fileName = "backup";
            }
            boolean showSnackBar = intent.getBooleanExtra("showSnackBar", false);
            if (showSnackBar) {
                BackupCounts backupCounts = updateDeleteService.backup(this, fileName);
                Intent broadcastIntent = new Intent(this, SettingsActivity.class);
                broadcastIntent.setAction("com.zaltevik.runmylife.ACTION_FINISHED_BACKUP");
                // A null result still sends the broadcast, just without count extras, so receivers
                // must tolerate missing task, history, category and master values.
                if (backupCounts != null) {
                    broadcastIntent.putExtra("task", backupCounts.getTaskCount());
                    broadcastIntent.putExtra("history", backupCounts.getTaskHistoryCount());
                    broadcastIntent.putExtra("category", backupCounts.getCategoryCount());
                    broadcastIntent.putExtra("master", backupCounts.getMasterTaskCount());
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            } else {
                updateDeleteService.backup(this, fileName);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start this service with an intent and cannot bind to
        // it.
        return null;
    }

}
