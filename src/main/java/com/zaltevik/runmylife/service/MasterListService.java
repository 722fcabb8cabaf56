/*
 * Creates tasks from chosen master list entries off the main thread. It reads master task ids and
 * an optional start date from the intent, loads those master tasks, and inserts tasks from them.
 * It then recomputes counts and usage for each distinct category among those master tasks.
 */
package com.zaltevik.runmylife.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.zaltevik.runmylife.dao.MasterTaskDaoImpl;
import com.zaltevik.runmylife.data.MasterTask;

import java.util.ArrayList;

public class MasterListService extends IntentService {

    public MasterListService() {
        super(MasterListService.class.getSimpleName());
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        MasterTaskDaoImpl masterTaskDao = new MasterTaskDaoImpl();
        CategoryServiceImpl categoryService = new CategoryServiceImpl();
        // A missing intent, a missing ids extra, or an empty id list makes this call do nothing.
        if (intent != null && intent.hasExtra("ids")) {
            ArrayList<Integer> new_tasks = intent.getIntegerArrayListExtra("ids");
            if (new_tasks != null && !new_tasks.isEmpty()) {
                String start_date = null;
                if (intent.hasExtra("startDate")) {
                    // The start date stays null when the extra is absent, and the insert receives
                    // that null as is.
                    start_date = intent.getStringExtra("startDate");
                }
                ArrayList<MasterTask> master_tasks = masterTaskDao.getMasterTasksFromIds(this,new_tasks);
                if (master_tasks != null && !master_tasks.isEmpty()) {
                    masterTaskDao.insertTasksFromMasterList(this,master_tasks,start_date);
                    // Category counts are refreshed only after the inserts, so the recount
                    // includes the new tasks.
                    categoryService.updateCategoryUsageMasterTasks(this,master_tasks);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
