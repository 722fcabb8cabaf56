/*
 * One receiver both schedules the alarms and handles the reminder alarm when it fires. Start and
 * cancel build the same PendingIntent each time, with the same target, action and request code, so
 * a cancel finds the alarm that a start set. The reminder alarm comes back here as
 * SHOW_NOTIFICATION. That case counts the due tasks, reads them with DUE_TASKS and posts one
 * notification, whose four actions each pass the same list of task ids to a task service.
 */
package com.zaltevik.runmylife.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Reminder;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.service.TaskCompletedService;
import com.zaltevik.runmylife.service.TaskDeleteService;
import com.zaltevik.runmylife.service.TaskFinishService;
import com.zaltevik.runmylife.service.TaskSkipService;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;
import com.zaltevik.runmylife.util.UtilStaticService;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Sets and cancels the daily reminder and scheduled backup alarms that the settings ask for. When
 * the reminder alarm fires it shows the tasks due, with actions that complete, skip, finish or
 * delete them. The backup alarm goes straight to BackupReceiver.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final String START_NOTIFICATION_ALARM = "com.zaltevik.runmylife.START_NOTIFICATION_ALARM";
    public static final String CANCEL_NOTIFICATION_ALARM = "com.zaltevik.runmylife.CANCEL_NOTIFICATION_ALARM";
    public static final String START_BACKUP_ALARM = "com.zaltevik.runmylife.START_BACKUP_ALARM";
    public static final String CANCEL_BACKUP_ALARM = "com.zaltevik.runmylife.CANCEL_BACKUP_ALARM";
    /**
     * The action of the reminder alarm itself.
     */
    public static final String SHOW_NOTIFICATION = "com.zaltevik.runmylife.SHOW_NOTIFICATION";
    /**
     * On Android 8 and later the notification goes to this channel, which showNotification creates
     * before each post.
     */
    public static final String CHANNEL_ID = "run_my_life_reminder";
    /**
     * The same selection as the task service's count of tasks due: unfinished, due today or
     * earlier, not completed today.
     */
    public static final String DUE_TASKS = "task_archived = 0 and task_next_date is not null and date(task_next_date) <= date(?) and ifnull(task_last_date, '') <> ?";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action is ignored; a switch on a null string would throw a
        // NullPointerException.
        if (action == null) return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        switch (action) {
            case START_NOTIFICATION_ALARM:
                Reminder time = UtilDateService.getReminderTime(context);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, time.getHour());
                calendar.set(Calendar.MINUTE, time.getMinute());
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // A time already past today starts tomorrow.
                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1);
                // It repeats every 24 hours; starting again with the same PendingIntent replaces
                // the alarm already set.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, getNotificationAlarm(context));
                break;
            case CANCEL_NOTIFICATION_ALARM:
                alarmManager.cancel(getNotificationAlarm(context));
                break;
            case START_BACKUP_ALARM:
                // The first backup runs a day after this start and then about daily; an inexact
                // alarm lets the system batch it, so the hour can drift.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                        AlarmManager.INTERVAL_DAY, getBackupAlarm(context));
                break;
            case CANCEL_BACKUP_ALARM:
                alarmManager.cancel(getBackupAlarm(context));
                break;
            case SHOW_NOTIFICATION:
                showNotification(context);
                break;
        }
    }

    public static PendingIntent getNotificationAlarm(Context context) {
        // The fixed action and request code 0 make this intent match for both start and cancel;
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(SHOW_NOTIFICATION);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The scheduled backup writes the "backup" file without a snackbar.
     */
    public static PendingIntent getBackupAlarm(Context context) {
        Intent intent = new Intent(context, BackupReceiver.class);
        intent.setAction(BackupReceiver.ACTION_BACKUP_DATA);
        intent.putExtra("fileName", "backup");
        intent.putExtra("showSnackBar", false);
        // It has its own request code 1, and the two extras tell the backup service what to write.
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Lists the tasks due. "N" in notifications_type is a normal notification; any other type
     * stays until its tasks are dealt with.
     */
    public void showNotification(Context context) {
        // The count comes first, so nothing is queried or posted when no task is due.
        int count = new TaskServiceImpl().getDueTaskCount(context);
        if (count == 0) return;
        String today = new UtilDateService().getCurrentDate();
        // Both placeholders in DUE_TASKS take today: one for the due-date check and one to leave
        // out tasks whose last date is today.
        ArrayList<Task> tasks = new TaskDaoImpl().getTasks(context, DUE_TASKS, new String[]{today, today}, "task_name", false);
        ArrayList<Integer> ids = new ArrayList<>();
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        StringBuilder names = new StringBuilder();
        // The ids feed the action intents, and each name goes to an inbox line and to the
        // collapsed text; tasks Read and Run give "Read, Run".
        for (Task task : tasks) {
            ids.add(task.getId());
            style.addLine(task.getName());
            if (names.length() > 0) names.append(", ");
            names.append(task.getName());
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A normal notification is cancelled on tap and can be swiped away; any other type is
        // ongoing and stays after a tap.
        boolean normal = "N".equals(UtilPreferenceService.getStringDefaultPreferences(context, "notifications_type", "N"));
        // The actions use request codes 2 to 5 and the launch intent uses 6, so each keeps its own
        // PendingIntent; only Complete carries today's date.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.notify_title, count))
                .setContentText(names)
                .setStyle(style)
                .setAutoCancel(normal)
                .setOngoing(!normal)
                .addAction(0, context.getString(R.string.notify_action_complete), getTaskAction(context, TaskCompletedService.class, 2, ids, today))
                .addAction(0, context.getString(R.string.notify_action_skip), getTaskAction(context, TaskSkipService.class, 3, ids, null))
                .addAction(0, context.getString(R.string.notify_action_finish), getTaskAction(context, TaskFinishService.class, 4, ids, null))
                .addAction(0, context.getString(R.string.notify_action_delete), getTaskAction(context, TaskDeleteService.class, 5, ids, null));
        // Tapping the body opens the app's launcher screen; without a launch intent it has no tap
        // action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 6, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // A fixed notification id makes each daily post replace the last one instead of stacking.
        manager.notify(UtilStaticService.NOTIFICATION_ID, builder.build());
    }

    /**
     * Starts a task service for the listed tasks; date is passed on when it is set.
     */
    public static PendingIntent getTaskAction(Context context, Class<?> service, int requestCode, ArrayList<Integer> ids, String date) {
        Intent intent = new Intent(context, service);
        intent.putIntegerArrayListExtra("ids", ids);
        if (date != null) intent.putExtra("date", date);
        // FLAG_UPDATE_CURRENT puts the latest ids and date into an existing PendingIntent with the
        // same request code, and FLAG_IMMUTABLE stops the notification from changing them.
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
