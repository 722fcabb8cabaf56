package com.zaltevik.runmylife.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.material.datepicker.d_2;

public class RepeatTypeService extends IntentService {

    public RepeatTypeService() {
        super("RepeatTypeService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        d_2 TasksDaoImpl = new d_2();
        String taskRepeatType = intent.getStringExtra("repeatFrequency");
        if (taskRepeatType != null) {
            try {
                TasksDaoImpl.d(this, taskRepeatType);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
