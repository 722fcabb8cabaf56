package com.zaltevik.runmylife.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Task;

import java.util.ArrayList;

public class TaskSkipService extends IntentService {

	public TaskSkipService() {
		super("TaskSkipService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final void onHandleIntent(Intent intent) {

		final TaskServiceImpl taskService = new TaskServiceImpl();
		final TaskDaoImpl taskDao = new TaskDaoImpl();

		if(intent != null && intent.hasExtra("ids")) {
			ArrayList<Integer> ids = intent.getIntegerArrayListExtra("ids");

			if(ids != null && !ids.isEmpty()) {
				ArrayList<Task> tasks = taskDao.getTasksFromIds(this, ids);

				if(tasks != null && !tasks.isEmpty()) {
					for(Task t : tasks) {
						taskService.skipTaskToday(this, t);
					}
				}
			}
		}
	}
}
