/*
 * Static helpers that use the caller's Context and keep no state: cancelling the daily reminder
 * notification by its fixed id, checking that both storage permissions are granted, and reading
 * whether the screen is in landscape.
 */
package com.zaltevik.runmylife.util;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import androidx.core.content.ContextCompat;

public class UtilStaticService {
    /** The id of the daily reminder notification. */
    public static final int NOTIFICATION_ID = 1;

    public static void dismissNotification(Context context) {
        // getSystemService can return null, so the cancel is skipped instead of throwing;
        // cancelling an id that is not showing does nothing.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    public static boolean hasStoragePermissions(Context context) {
        // Both read and write must be granted; if either is missing the result is false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean getIsLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
