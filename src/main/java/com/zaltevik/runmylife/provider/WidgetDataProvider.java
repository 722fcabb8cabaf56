/*
 * Feeds a home-screen widget list: today's task rows are loaded from TaskServiceImpl into tasks,
 * and each becomes a row_task_widget view. The widget framework calls onCreate and
 * onDataSetChanged, which both reload through refreshTasks; getCount, getItemId and getViewAt then
 * read the list by position. showLastDate is read at each reload and applies to every row built
 * after it.
 */
package com.zaltevik.runmylife.provider;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.TaskScheduleCategoryWidgetView;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import java.util.ArrayList;

public class WidgetDataProvider implements RemoteViewsService.RemoteViewsFactory
{
    /**
     * Used for package name, resources, preferences and task queries.
     */
    public final Context context;
	// a list of tasks to show in the widget
	public ArrayList tasks = new ArrayList<TaskScheduleCategoryWidgetView>();
	public final TaskServiceImpl taskService = new TaskServiceImpl();
	/**
	 * Loaded with the task list; when false, getViewAt hides the last-date line on every row.
	 */
	public boolean showLastDate;

	public WidgetDataProvider(Context context) {
		this.context = context;
    }

    /**
     * Get the task list
     */
    public final void refreshTasks() {
		// Clears the widget host's calling identity so the task queries run under this app's own
		// identity.
		final long identityToken = Binder.clearCallingIdentity();
		try {
			tasks.clear();
			// The service's result replaces the cleared list; if either call throws, the list
			// stays empty.
			tasks = taskService.getWidgetRows(context, taskService.getTodaySelection(context, false));		// load tasks
			// Defaults to true when the preference was never set.
			showLastDate = UtilPreferenceService.getBooleanDefaultPreferences(context, "prefs_show_last_date", true);
		}
		catch (Exception e) {
			e.printStackTrace();
			Binder.restoreCallingIdentity(identityToken);
		}
		finally {
			// Always restores the caller's identity, whether or not loading succeeded.
			Binder.restoreCallingIdentity(identityToken);
		}
    }

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public long getItemId(int position) {
        // Positions past the end of the list report -1.
        long taskId = -1;
        try {
            if (position < tasks.size()) {
                TaskScheduleCategoryWidgetView task = (TaskScheduleCategoryWidgetView) tasks.get(position);
                taskId = task.getTaskId();
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        return taskId;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		// populate your widget's single task row
		RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.row_task_widget);
		// Any exception while building the row reloads the list and returns the row as built so
		// far.
		try {
			TaskScheduleCategoryWidgetView task = (TaskScheduleCategoryWidgetView) tasks.get(position);
			if (task != null) {
				// put the task id in the bundle so it can be fetched from the click intent
				Bundle extras = new Bundle();
				// The click fill-in carries the task id, not the position, under the ROW_POSITION
				// key.
				extras.putInt("com.zaltevik.runmylife.ROW_POSITION", task.getTaskId());
				Intent fillInIntent = new Intent();
				fillInIntent.putExtras(extras);

				// make it possible to distinguish the individual on-click
				row.setOnClickFillInIntent(R.id.widget_row, fillInIntent);

                // Category
                if (task.getCategoryColourHexCode() != null) {
                    Integer colour = null;
                    try {
                        String hexCode = task.getCategoryColourHexCode();
                        if (hexCode != null) {
                            // Opaque white and fully transparent category colours are replaced by
                            // the primary_text colour.
                            if (hexCode.equals("#ffffffff") || hexCode.equals("#00000000")) {
                                colour = ContextCompat.getColor(context, R.color.primary_text);
                            }
                            else {
                                // A malformed hex string makes parseColor throw
                                // IllegalArgumentException; colour stays null and the text keeps
                                // its default colour.
                                colour = Color.parseColor(hexCode);
                            }
                        }
                    } catch (IllegalArgumentException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (colour != null) {
                        row.setTextColor(R.id.category_name, colour);
                    }
                    // Category Code
                    String categoryCode = task.getCategoryCode();
                    // Category Name
                    String categoryName = task.getCategoryName();
                    // Code "HM" with name "Home" gives "HM - Home"; with only one of them present,
                    // that one is shown alone.
                    if (categoryCode != null) {
                        // Move to actual category separator
                        if (categoryName != null) {
                            categoryCode += " - ";
                        }
                    }
                    if (categoryName != null) {
                        if (categoryCode != null) {
                            categoryName = categoryCode + categoryName;
                        }
                    }
                    else {
                        categoryName = categoryCode;
                    }
                    if (categoryName != null) {
                        row.setTextViewText(R.id.category_name, categoryName);
                    }
                    // The category line shows whenever a colour code exists, even if both code and
                    // name are null.
                    row.setViewVisibility(R.id.category_name, View.VISIBLE);
                }
                else {
                    row.setViewVisibility(R.id.category_name, View.GONE);
                }
				// Frequency
				StringBuilder repeatText = new StringBuilder(task.getScheduleRepeatText().replace("Repeat: ", "").replace("Repeat:", "").replace("Every ", ""));
                if (repeatText.toString().equals("month")) {
                    repeatText = new StringBuilder("Monthly");
                }
                if (repeatText.toString().equals("year")) {
                    repeatText = new StringBuilder("Yearly");
                }
                // The frequency line is hidden only when the stripped text equals the no-repeat
                // string exactly.
                if (repeatText.toString().equals(context.getString(R.string.no_repeat_text))) {
					row.setViewVisibility(R.id.task_frequency, View.GONE);
				}
				else {
					// Set Repeat Text
					row.setTextViewText(R.id.task_frequency, repeatText.toString());
					row.setViewVisibility(R.id.task_frequency, View.VISIBLE);
				}
				// Task Name
				row.setTextViewText(R.id.task_name, task.getTaskName());
				// Last Date/Days
				String lastDate = task.getTaskLastDate();
				// && binds tighter than ||, so the line hides when the preference is off or the
				// last date is "Never".
				if (!showLastDate || lastDate != null && lastDate.equals("Never")) {
					row.setViewVisibility(R.id.task_last, View.GONE);
				}
				else {
					row.setTextViewText(R.id.task_last, task.getLastDaysText());
					row.setViewVisibility(R.id.task_last, View.VISIBLE);

					// Next Date Text Color
					String nextDateString = task.getTaskNextDate();
					// Tasks with no next date keep the normal widget text colour.
					if (nextDateString == null || nextDateString.isEmpty() || nextDateString.equals("Never")) {
						row.setTextColor(R.id.task_last, ContextCompat.getColor(context, R.color.font_widget_text));
					}
					else {
						long nextDays = task.getNextDays();
						// A negative day count, meaning the next date has passed, turns the
						// last-date text red.
						if (nextDays < 0) {
							row.setTextColor(R.id.task_last, ContextCompat.getColor(context, R.color.red));
						}
						else {
							row.setTextColor(R.id.task_last, ContextCompat.getColor(context, R.color.font_widget_text));
						}
					}
				}
            }
		}
		catch (Exception e) {
			refreshTasks();
			e.printStackTrace();
		}
		return row;
	}

	@Override
	public int getViewTypeCount() {
		// Every row uses the same layout.
		return 1;
	}

	@Override
	public void onCreate() {
		refreshTasks();
	}

	@Override
	public void onDataSetChanged() {
		refreshTasks();
	}

	@Override
	public void onDestroy() {
		// Empties the list, so getCount returns 0 after destruction.
		tasks.clear();
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the framework show its default loading view.
		return null;
	}

	@Override
	public boolean hasStableIds() {
		// Row ids are task ids from getItemId, which stay with a task across reloads.
		return true;
	}
}
