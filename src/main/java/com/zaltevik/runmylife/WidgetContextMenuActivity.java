package com.zaltevik.runmylife;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.provider.WidgetProvider;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilStaticService;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ItemClickListener;

import java.util.Calendar;

import app.callbacks.TaskEditCallbacks;

/**
 * Opened from the widget for one task: it shows the task name and a menu of actions.
 */
public class WidgetContextMenuActivity extends AppCompatActivity implements TaskEditCallbacks {

	public WidgetContextMenuActivity activityContext;

	public final TaskServiceImpl taskService = new TaskServiceImpl();
	public final UtilDateService dateService = new UtilDateService();
	/**
	 * These fields are static, so they are shared by every instance and outlive the activity.
	 */
	public static Task task;
	public static Integer rowPosition;
	public static Integer historyTaskId;
	public static int pickerMonth;
	public static int pickerYear;

	public final void markTaskCompleted() {

		String completionDate = dateService.getCurrentDate();

		// Run the work under this app's own identity
		long identityToken = Binder.clearCallingIdentity();

		// The calling identity is restored in finally, so it comes back even when an exception is
		// caught below.
		try {
			task = taskService.completeOrSkipTask(activityContext, rowPosition, historyTaskId, completionDate, false, "C");

			// finishOneOffTask runs only for non-repeating tasks (repeat number 0).
			if (task.getRepeatNumber().equals(0)) {
				taskService.finishOneOffTask(activityContext, task);
			}

			// The notification is dismissed only once no task is due.
			if (taskService.getDueTaskCount(activityContext) == 0) {
				UtilStaticService.dismissNotification(activityContext);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// restore ID
			Binder.restoreCallingIdentity(identityToken);
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mark_completed_overdue);

		activityContext = this;

		Bundle extras = this.getIntent().getExtras();

		if (extras != null) {
			rowPosition = extras.getInt("com.zaltevik.runmylife.ROW_POSITION");
		}

		// A rowPosition of 0 (or none) names no task. historyTaskId falls back to rowPosition when
		// the task has none.
		if (rowPosition != null && rowPosition != 0) {
			task = taskService.getTask(activityContext, rowPosition);
			historyTaskId = task != null && task.getHistoryTaskId() != null ? task.getHistoryTaskId() : rowPosition;
		} else {
			task = null;
		}

		// Without a task (none named, or deleted since the widget showed it) the menu closes.
		if (task == null) {
			finish();
			return;
		}

		// Put the task name in the text field
		TextView taskName = this.findViewById(R.id.widget_task_name);
		taskName.setText(task.getName());

		/*
		  Context menu choices
		 */
		ListView menuList = this.findViewById(android.R.id.list);

		Resources res = this.getResources();
		if (res != null) {
			String[] menuItems = res.getStringArray(R.array.widget_menu_list);
			ArrayAdapter<String> menuItemsAdapter = new ArrayAdapter<>(activityContext, R.layout.row_widget_context_menu, menuItems);
			menuList.setAdapter(menuItemsAdapter);
		}

		menuList.setOnItemClickListener(
				new ItemClickListener(this, 1)
		);

	}

	@Override
	public void updateRepeatText() {

	}

	@Override
	public void finishActivity(){

		/*
		  Update the widget
		 */
		Intent intent = new Intent(activityContext, WidgetProvider.class);
		// The widget is refreshed before this screen closes so it shows the change.
		intent.setAction("com.zaltevik.runmylife.REFRESH_WIDGET");
		sendBroadcast(intent);

		// Dismiss the menu screen
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.slide_out_down);

	}

	@Override
	public void updateStartDate(String dateToDisplay, Calendar calendar) {

	}
}
