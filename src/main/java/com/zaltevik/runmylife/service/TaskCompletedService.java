package com.zaltevik.runmylife.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.util.UtilStaticService;

import java.util.ArrayList;

public class TaskCompletedService extends IntentService {

	public TaskCompletedService() {
		super("TaskCompletedService");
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

			String date = null;
			if(intent.hasExtra("date")) {
				date = intent.getStringExtra("date");
			}

			if(date != null && !date.isEmpty() && ids != null && !ids.isEmpty()) {
				ArrayList<Task> tasks = taskDao.getTasksFromIds(this, ids);

				if(tasks != null && !tasks.isEmpty()) {
					for(Task t : tasks) {
						try {
							Task completedTask = taskService.completeOrSkipTask(this, t.getId(), t.getHistoryTaskId(), date, true, TaskHistory.TASK_HISTORY_TYPE_COMPLETED);
							if (completedTask.getRepeatNumber().equals(0)) {
								taskService.finishOneOffTask(this, completedTask);
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}

					//Remove notification
					if(taskService.getDueTaskCount(this) == 0) {
						UtilStaticService.dismissNotification(this);
					}
				}
			}
		}
	}
}
