/*
 * Handles each queued intent on the IntentService worker thread: the string extra
 * "repeatFrequency" is passed as a repeat type to a new TaskServiceImpl's updateRepeatTypes. A
 * missing extra does nothing, and a NullPointerException from the update is printed, not rethrown.
 */
package com.zaltevik.runmylife.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;


public class RepeatTypeService extends IntentService {

    public RepeatTypeService() {
        super("RepeatTypeService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        TaskServiceImpl taskService = new TaskServiceImpl();
        String taskRepeatType = intent.getStringExtra("repeatFrequency");
        if (taskRepeatType != null) {
            try {
                taskService.updateRepeatTypes(this, taskRepeatType);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
