/*
 * Forwards the backup broadcast to BackupService, which does the work, so the receiver itself only
 * copies two extras into a service intent.
 */
package com.zaltevik.runmylife.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltevik.runmylife.service.BackupService;

/**
 * Starts BackupService for ACTION_BACKUP_DATA, passing on the extras fileName and showSnackBar.
 */
public class BackupReceiver extends BroadcastReceiver {
    public static final String ACTION_BACKUP_DATA = "com.zaltevik.runmylife.ACTION_BACKUP_DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; a missing showSnackBar becomes false, and a missing
        // fileName is passed on as null.
        if (ACTION_BACKUP_DATA.equals(intent.getAction())) {
            Intent serviceIntent = new Intent(context, BackupService.class);
            serviceIntent.putExtra("fileName", intent.getStringExtra("fileName"));
            serviceIntent.putExtra("showSnackBar", intent.getBooleanExtra("showSnackBar", false));
            context.startService(serviceIntent);
        }
    }
}
