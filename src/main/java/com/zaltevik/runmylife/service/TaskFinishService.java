package com.zaltevik.runmylife.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class TaskFinishService extends IntentService {

	public TaskFinishService() {
		super("TaskFinishService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final void onHandleIntent(Intent intent) {

		final CategoryServiceImpl categoryService = new CategoryServiceImpl();
		final TaskDaoImpl taskDao = new TaskDaoImpl();

		if(intent != null && intent.hasExtra("ids")) {
			ArrayList<Integer> ids = intent.getIntegerArrayListExtra("ids");

			if(ids != null && !ids.isEmpty()) {
				ArrayList<Task> tasks = taskDao.getTasksFromIds(this, ids);

				if(tasks != null && !tasks.isEmpty()) {
					for(Task t : tasks) {

						if (UtilPreferenceService.getBooleanDefaultPreferences(this, "prefs_auto_finish", true)) {
							t.setFinished(true);
							taskDao.updateTask(this, t, t.getId());
							categoryService.updateCategoryTaskCountsAndUsage(this, t.getCategoryId(), null);
						}
					}
				}
			}
		}
	}
}
