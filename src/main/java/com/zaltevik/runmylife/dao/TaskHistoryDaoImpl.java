/*
 * Reads and writes task history rows through the app's content provider, using three provider
 * URIs: the history table, history filtered by history task id, and a time-of-day view. Query
 * methods either map whole rows into TaskHistory objects through fromCursor, or read one aggregate
 * value (count or sum) through readCount. Both helpers close the cursor they are given, so callers
 * never reuse it. Writes go through toContentValues, which leaves out the row id so the provider
 * assigns it on insert and update keeps it. The stored completed date string is the shared key for
 * date filters, sort order and the gap averages.
 */
package com.zaltevik.runmylife.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;
import com.zaltevik.runmylife.util.UtilDateService;

import java.util.ArrayList;

/*
 * All methods pertaining to task history's db calls
 */
public class TaskHistoryDaoImpl {
	/**
	 * Each URI from the provider takes a numeric id appended with ContentUris.withAppendedId, so
	 * one base URI serves many filtered queries.
	 */
	public static final Uri taskHistoryByHistoryTaskIdUri = RunMyLifeContentProvider.tasksHistoryByHistoryTaskUri;
	public static final Uri taskHistoryUri = RunMyLifeContentProvider.tasksHistoryUri;
	public static final Uri taskHistoryByTimeOfDayUri = RunMyLifeContentProvider.vTaskHistoryTodUri;

	/**
	 * Used only by getAverageDaysCompletion to measure the gap between two stored date strings.
	 */
	public final UtilDateService dateService = new UtilDateService();

	/**
	 * Projection for full-row reads; getTaskHistories and fromCursor look these same names up, so
	 * a column renamed here must be renamed there too.
	 */
	public final String[] taskHistoryColumns = {BaseColumns._ID, "task_id", "history_task_id", "task_history_completed_date",
			"task_history_time_seconds", "task_history_note", "task_history_type"};

	/**
	 * Passes null selection and args, so the delete applies to the whole history table as the
	 * provider scopes it.
	 */
	public void deleteAllTaskHistoryRecords(Context context) {
		context.getContentResolver().delete(RunMyLifeContentProvider.tasksHistoryUri,
				null, null);
	}

	/**
	 * The row id is appended to the URI rather than given as a selection, so the provider decides
	 * how the id filters the delete.
	 */
	public void deleteTaskHistory(Context context, int taskHistoryId) {
		context.getContentResolver()
				.delete(ContentUris.withAppendedId(taskHistoryUri, taskHistoryId),
						null, null);
	}

	/**
	 * Removes every history row tied to one history task id, as the provider interprets the
	 * appended id.
	 */
	public void deleteTasksHistoryByHistoryTaskId(Context context, int historyTaskId) {
		context.getContentResolver().delete(ContentUris.withAppendedId(taskHistoryByHistoryTaskIdUri, historyTaskId),
				null, null);
	}

	/**
	 * Expects the list already sorted by completion date, and sums the day gaps between each pair
	 * of neighbouring entries.
	 */
	public int getAverageDaysCompletion(ArrayList<TaskHistory> sortedTaskHistoryWithTimings) {
		int historyCount = sortedTaskHistoryWithTimings.size();
		// One gap needs two entries, so shorter lists take the -1 branch instead of dividing by
		// zero.
		if (historyCount >= 2) {
			double daysBetween = 0.0;
			for (int i = 0; i < historyCount-1; i++) {
				TaskHistory olderHistory = sortedTaskHistoryWithTimings.get(i);
				TaskHistory currentHistory = sortedTaskHistoryWithTimings.get(i+1);
				// currentDate is read from the later list entry (i+1) and olderDate from the earlier one
				// (i), and they are passed to daysDiff in that order.
				String currentDate = currentHistory.getCompletedDateSaving();
				String olderDate = olderHistory.getCompletedDateSaving();
				daysBetween += dateService.daysDiff(currentDate, olderDate);
			}
			// Averages over historyCount-1 gaps and rounds half up; for gaps of 2 and 5 days, 7.0
			// / 2 = 3.5 rounds to 4.
			return (int) Math.round(daysBetween / (historyCount-1));
		} else {
			// -1 marks "not enough history" and is never a real average for callers to display.
			return -1;
		}
	}

	/**
	 * Counts only rows with a positive recorded time, so completions logged without a timing are
	 * left out.
	 */
	public int getCountTaskHistoryWithTimings(Context context, int historyTaskId) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(ContentUris.withAppendedId(taskHistoryByHistoryTaskIdUri, historyTaskId), new String[] {"count(*)"},
				"task_history_time_seconds" + ">0",
				null, null);
		return readCount(cursor);
	}

	public String getFirstDate(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		// The alias gives the aggregate column the plain column name, so the lookup by name below
		// finds it.
		String[] projection = {"min(task_history_completed_date) as task_history_completed_date"};

		// Queries the by-task URI with no id appended, so the minimum is taken over whatever rows
		// that provider path returns.
		Cursor cursor = contentResolver.query(RunMyLifeContentProvider.tasksHistoryByTaskUri, projection, null,
				null, null);
		String startDateStr = null;
		try {
			// An empty result leaves startDateStr null, which callers must handle as "no history
			// yet".
			if (cursor != null && cursor.moveToFirst()) {
				startDateStr = cursor.getString(cursor.getColumnIndex("task_history_completed_date"));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return startDateStr;
	}

	/*
	 * This returns the historyTaskIds of the task history rows matching the selection
	 */
	public ArrayList<Integer> getHistoryTaskIdCompletedByDate(Context context,
															  String date, String selection) {
		// The caller supplies the whole selection; each matching row adds its history_task_id in
		// cursor order, duplicates included.
		ArrayList<Integer> historyTaskIds = new ArrayList<>();
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = {"history_task_id"};

		// Selection is passed with null args, so any values must already be written into the
		// selection string.
		Cursor cursor = contentResolver.query(taskHistoryUri, projection, selection, null, null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						historyTaskIds.add(cursor.getInt(cursor.getColumnIndex("history_task_id")));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return historyTaskIds;
	}

	/**
	 * Sorts descending on the stored date string and keeps the first row, so "last" means the
	 * greatest date in string order; with no match an empty TaskHistory comes back, not null.
	 */
	public TaskHistory getLastTaskHistoryByHistoryTaskId(Context context, Integer historyTaskId, String selection, String[] selectionArgs) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(ContentUris.withAppendedId(taskHistoryByHistoryTaskIdUri, historyTaskId),
				null, selection, selectionArgs, "task_history_completed_date" + " DESC");
		return readFirst(context, cursor);
	}

	/**
	 * Same latest-first read as above, but against the time-of-day view with the time-of-day value
	 * appended as the id.
	 */
	public TaskHistory getLastTaskHistoryByTOD(Context context, Integer timeOfDay, String selection, String[] selectionArgs) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(ContentUris.withAppendedId(taskHistoryByTimeOfDayUri, timeOfDay),
				null,
				selection,
				selectionArgs, "task_history_completed_date" + " DESC");
		return readFirst(context, cursor);
	}

	/**
	 * Returns an empty list when the provider gives no cursor, so callers can iterate without a
	 * null check.
	 */
	public ArrayList<TaskHistory> getTaskHistories(Context context) {
		ArrayList<TaskHistory> taskHistories = new ArrayList<>();

		Cursor cursor = context.getContentResolver().query(taskHistoryUri,
				taskHistoryColumns,
				null, null, null);
		if (null == cursor) {
			return taskHistories;
		}
		// Column indexes are resolved once before the loop; getColumnIndexOrThrow throws
		// IllegalArgumentException if a projected column is absent.
		int idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID);
		int taskIdColumn = cursor.getColumnIndexOrThrow("task_id");
		int taskHistoryTaskIdColumn = cursor.getColumnIndexOrThrow("history_task_id");
		int completedDateColumn = cursor.getColumnIndexOrThrow("task_history_completed_date");
		int timeSecondsColumn = cursor.getColumnIndexOrThrow("task_history_time_seconds");
		int noteColumn = cursor.getColumnIndexOrThrow("task_history_note");
		int typeColumn = cursor.getColumnIndexOrThrow("task_history_type");

		try {
			if (cursor.moveToFirst()) {
				do {
						// Builds each object through the full constructor rather than fromCursor,
						// with the context passed for the object's own use.
						TaskHistory taskHistory = new TaskHistory(cursor.getInt(idColumn), cursor.getInt(taskIdColumn),
								cursor.getInt(taskHistoryTaskIdColumn), cursor.getString(completedDateColumn),
								cursor.getInt(timeSecondsColumn), cursor.getString(noteColumn),
								cursor.getString(typeColumn), context);
						taskHistories.add(taskHistory);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return taskHistories;
	}

	/**
	 * Counts rows whose type is "C", the same completion type the time totals below filter on.
	 */
	public int getTaskHistoriesCompletedCount(Context context, Integer historyTaskId) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(ContentUris.withAppendedId(taskHistoryByHistoryTaskIdUri, historyTaskId),
				new String[] {"count(*)"}, "task_history_type" + " = ?", new String[] {"C"}, null);
		if (cursor != null) {
			return readCount(cursor);
		} else {
			return 0;
		}
	}

	/**
	 * Looks up one row by its own id; an unknown id yields an empty TaskHistory from readFirst.
	 */
	public TaskHistory getTaskHistory(Context context, int taskHistoryId) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(ContentUris.withAppendedId(taskHistoryUri, taskHistoryId),
				taskHistoryColumns,
				null, null, null);
		return readFirst(context, cursor);
	}

	/**
	 * Maps every row for the history task in the provider's default order, since no sort is given.
	 */
	public ArrayList<TaskHistory> getTaskHistoryByHistoryTaskId(Context context, int historyTaskId) {
		Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(taskHistoryByHistoryTaskIdUri, historyTaskId), taskHistoryColumns,
				null, null, null);
		ArrayList<TaskHistory> taskHistories = new ArrayList<>();
		if (cursor == null) return taskHistories;
		try {
			if (cursor.moveToFirst()) {
				do {
					taskHistories.add(fromCursor(context, cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return taskHistories;
	}

	/**
	 * The count is driven entirely by the caller's selection against the rows for this history
	 * task.
	 */
	public int getTaskHistoryCountByDateByHistoryTaskId(
			Context context, String date, Integer historyTaskId, String selection) {
		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(ContentUris.withAppendedId(taskHistoryByHistoryTaskIdUri, historyTaskId), new String[] {"count(*)"},
				selection, null, null);
		return readCount(cursor);
	}

	/**
	 * Sums positive times for type "C" rows whose stored date equals the given string exactly, so
	 * the argument must use the same format as the stored dates.
	 */
	public int getTotalTimeSecondsByDate(Context context, String date) {
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = {"sum(task_history_time_seconds)"};

		// Values are bound through ? placeholders in dateArgs, in the same order as they appear:
		// date first, then type.
		String selection = "task_history_time_seconds" +
				"> 0 and " + "task_history_completed_date" +
				"= ? and " + "task_history_type" +
				"= ?";
		String[] dateArgs = {date, "C"};

		Cursor cursor = contentResolver.query(taskHistoryUri, projection, selection, dateArgs,
				null);
		return readCount(cursor);
	}


	/**
	 * Same positive-time, type "C" sum, but scoped to one history task through the appended id
	 * instead of a date.
	 */
	public int getTotalTimeSecondsByTaskHistoryId(Context context,
											   int historyTaskId) {
		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(ContentUris.withAppendedId(taskHistoryByHistoryTaskIdUri, historyTaskId), new String[] {"sum(task_history_time_seconds)"},
				"task_history_time_seconds" + "> 0 and " + "task_history_type" + "= ?",
				new String[] {"C"}, null);
		return readCount(cursor);
	}

	/**
	 * The new row's id comes from the provider, because toContentValues never writes _ID.
	 */
	public void insertNewTaskHistory(Context context,
			TaskHistory taskHistory) {
		ContentValues values = toContentValues(taskHistory);
		context.getContentResolver().insert(RunMyLifeContentProvider.tasksHistoryUri,
				values);
	}

	/**
	 * Reads the first column of the first row as an int, which suits both count(*) and sum(...)
	 * projections; a null or empty cursor yields 0.
	 */
	public static int readCount(Cursor cursor) {
		Integer count = 0;
		if (cursor != null) {
			// Moving to the first row is needed before getInt; the count check then guards the
			// read when there are no rows.
			cursor.moveToFirst();
			if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
				count = cursor.getInt(0);
			}
		}
		// Closes the cursor in every case, so callers must not touch it after this returns.
		if (cursor != null) cursor.close();
		return count;
	}

	/**
	 * Maps only the first row and always closes the cursor; callers get a non-null TaskHistory,
	 * empty when there was no row.
	 */
	public static TaskHistory readFirst(Context context, Cursor cursor) {
		TaskHistory taskHistory = new TaskHistory();
		try {
			if (cursor != null && cursor.moveToFirst()) {
				taskHistory = fromCursor(context, cursor);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return taskHistory;
	}

	/**
	 * Maps the cursor's current row, so the caller must position the cursor first and close it
	 * afterwards.
	 */
	public static TaskHistory fromCursor(Context context, Cursor cursor) {
		TaskHistory taskHistory = new TaskHistory();
		taskHistory.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
		taskHistory.setTaskId(cursor.getInt(cursor.getColumnIndex("task_id")));
		taskHistory.setHistoryTaskId(cursor.getInt(cursor.getColumnIndex("history_task_id")));
		taskHistory.setCompletionType(cursor.getString(cursor.getColumnIndex("task_history_type")));
		taskHistory.setCompletedDateSaving(cursor.getString(cursor.getColumnIndex("task_history_completed_date")),
				context);
		taskHistory.setTimeSeconds(cursor.getInt(cursor.getColumnIndex("task_history_time_seconds")));
		taskHistory.setNote(cursor.getString(cursor.getColumnIndex("task_history_note")));
		return taskHistory;
	}

	/**
	 * Covers every column except _ID, so the same values serve insert, where the provider assigns
	 * the id, and update, where the id in the URI stays unchanged.
	 */
	public static ContentValues toContentValues(TaskHistory taskHistory){
		ContentValues values = new ContentValues();
		values.put("task_id", taskHistory.getTaskId());
		values.put("history_task_id", taskHistory.getHistoryTaskId());
		values.put("task_history_completed_date", taskHistory.getCompletedDateSaving());
		values.put("task_history_time_seconds", taskHistory.getTimeSeconds());
		values.put("task_history_note", taskHistory.getNote());
		values.put("task_history_type", taskHistory.getCompletionType());
		return values;
	}

	/**
	 * Overwrites all stored fields of the row named by taskHistoryId with the object's values,
	 * including null note or type.
	 */
	public void updateTaskHistory(Context context,
			TaskHistory taskHistory, int taskHistoryId) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = toContentValues(taskHistory);
		cr.update(ContentUris.withAppendedId(taskHistoryUri, taskHistoryId), values, null, null);
	}
}
