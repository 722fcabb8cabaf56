/*
 * Serves the app's SQLite tables, joins and views, opened through DatabaseHelper, to content
 * resolvers. Each call first turns the URI into a numeric code with uriMatcher. getTableName then
 * turns that code into the FROM target. For item URIs, delete, query and update add a key filter
 * taken from the second path segment before running the statement. dbHelper is created in
 * onCreate, and Android calls onCreate before any other method.
 */
package com.zaltevik.runmylife.provider;

import support.StringUtil;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.database.DatabaseHelper;

/**
 * Serves the app's tables and views under authority com.zaltevik.runmylifeprovider. Every
 * insert, update and delete notifies tasksUri whatever table it touched, and every query cursor
 * watches tasksUri, so any write makes every open cursor reload.
 */
public class RunMyLifeContentProvider extends ContentProvider{
	/**
	 * The only URI that writes notify and that query cursors watch; insert also builds its
	 * returned row URI from it, whatever table was written.
	 */
	public static final Uri tasksUri = Uri.parse("content://com.zaltevik.runmylifeprovider/tasks");
	public static final Uri tasksByHistoryIdUri = Uri.parse("content://com.zaltevik.runmylifeprovider/tasksByHistoryId");

	public static final Uri tasksMasterListUri = Uri.parse("content://com.zaltevik.runmylifeprovider/tasksMasterList");
	public static final Uri tasksMasterListTemplateUri = Uri.parse("content://com.zaltevik.runmylifeprovider/tasksMasterListTemplate");
    public static final Uri tasksHistoryUri = Uri.parse("content://com.zaltevik.runmylifeprovider/tasksHistory");
    public static final Uri tasksHistoryByTaskUri = Uri.parse("content://com.zaltevik.runmylifeprovider/tasksHistoryByTask");
    public static final Uri tasksHistoryByHistoryTaskUri = Uri.parse("content://com.zaltevik.runmylifeprovider/tasksHistoryByHistoryTask");
    public static final Uri taskMappingUri = Uri.parse("content://com.zaltevik.runmylifeprovider/taskMapping");
    public static final Uri categoryMappingUri = Uri.parse("content://com.zaltevik.runmylifeprovider/categoryMapping");
    public static final Uri categoryUri = Uri.parse("content://com.zaltevik.runmylifeprovider/category");
    public static final Uri tasksAndCategoriesUri = Uri.parse("content://com.zaltevik.runmylifeprovider/tasks_and_categories");
	/**
	 * vTaskSelectUri and vTaskHistoryTodUri are set in the static block below, which runs before
	 * any instance exists.
	 */
	public static final Uri vTaskSelectUri;
	public static final Uri vTaskHistoryTodUri;
	/**
	 * Maps each path pattern to the integer code that getTableName, getType, delete, query and
	 * update all switch on, so a new path needs a code handled in each of those.
	 */
	public static final UriMatcher uriMatcher;

	static {
		vTaskSelectUri = Uri.parse("content://com.zaltevik.runmylifeprovider/v_task_select");
		vTaskHistoryTodUri = Uri.parse("content://com.zaltevik.runmylifeprovider/v_task_history_tod");
		// Unmatched URIs give NO_MATCH (-1); getTableName's default sends that to tbl_task, so
		// only getType rejects unknown paths.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasks", 1);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasks/#", 2);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasksByHistoryId/#", 22);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasksHistory", 4);
        // "#" accepts only digits and "*" accepts any single segment, and both give code 3, so
        // non-numeric history keys are accepted and escaped as strings.
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasksHistory/#", 3);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasksHistory/*", 3);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasksHistoryByTask", 6);
        // The same code is registered with and without an id; the handlers check the segment count
        // before reading the id.
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasksHistoryByHistoryTask", 21);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasksHistoryByHistoryTask/#", 21);

        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasksByCategory/#", 12);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasksByName/*", 7);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "taskMapping", 8);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "taskMapping/#", 9);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "category", 11);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "category/#", 10);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "category/*", 10);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "categoryMapping", 13);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "categoryMapping/#", 14);
		uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasksMasterListCategories", 30);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasksMasterList", 15);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasksMasterList/#", 16);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasksMasterListTemplate", 17);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasksMasterListTemplate/#", 18);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "holiday", 26);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "holiday/#", 25);
		uriMatcher.addURI("com.zaltevik.runmylifeprovider", "filtered_tasks_and_categories", 29);
		uriMatcher.addURI("com.zaltevik.runmylifeprovider", "filtered_tasks_and_categories/*", 29);
		uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasks_and_categories", 28);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "tasks_and_categories/#", 27);
		uriMatcher.addURI("com.zaltevik.runmylifeprovider", "v_task_next_date", 19);
		uriMatcher.addURI("com.zaltevik.runmylifeprovider", "v_task_select", 20);
        uriMatcher.addURI("com.zaltevik.runmylifeprovider", "v_task_select/*", 23);
		uriMatcher.addURI("com.zaltevik.runmylifeprovider", "v_task_history_tod", 24);
		uriMatcher.addURI("com.zaltevik.runmylifeprovider", "v_task_history_tod/#", 24);


	}
	
    /**
     * Created in onCreate and shared by every call; each method asks it for a writable database.
     */
    public DatabaseHelper dbHelper;

	/**
	 * Get the table name based on the URI match code
	 * @param uriCode - matched provider code
	 * @return - table name
	 */
	public static String getTableName(int uriCode) {
		// Codes that map to the same table, such as the list and item forms, differ only in the
		// filter the caller methods add.
		String tableName;
		String taskTable = "tbl_task";
		String masterListTable = "tbl_task_master_list";
		String categoryTable = "tbl_category";
		switch (uriCode){
		case 1:
		case 2:
		case 12:
		case 7:
		// The default arm also covers -1 and any code not listed, such as 22, so those run against
		// tbl_task.
		default:
			tableName = taskTable;
			break;
		case 28:
		case 29:
		case 27:
			// Builds "tbl_task t JOIN tbl_category c ON (t.category_id = c._id)"; because of the
			// aliases, filters on the task key must use "t._id".
			tableName = StringUtil.concat(taskTable, " t JOIN ", categoryTable, " c ON (t.", "category_id")
					.concat(" = c.").concat("_id").concat(")");
			break;
		case 30:
			// Same join shape as above, but with the master list table as the t side.
			tableName = StringUtil.concat(masterListTable, " t JOIN ", categoryTable, " c ON (t.", "category_id")
					.concat(" = c.").concat("_id").concat(")");
			break;
		case 16:
		case 15:
			tableName = masterListTable;
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 21:
			tableName = "tbl_task_history";
			break;
		case 8:
		case 9:
			tableName = "tbl_task_map";
			break;
		case 10:
		case 11:
			tableName = categoryTable;
			break;
		case 13:
		case 14:
			tableName = "tbl_category_map";
			break;
		case 17:
		case 18:
			tableName = "tbl_task_master_list_template";
			break;
		case 19:
			tableName = "v_task_next_date";
			break;
		case 20:
		case 23:
			tableName = "v_task_select";
			break;
		case 24:
			tableName = "v_task_history_time_of_day";
			break;
		case 25:
		case 26:
			tableName = "tbl_holiday";
			break;
		}
		return tableName;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriCode = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Starts as the caller's selection; item codes replace it with a key test ANDed with that
		// selection. For example, tasks/42 with selection "done=1" gives "_id='42' AND (done=1)".
		String where = selection;
		String id;
        switch (uriCode)
        {
        case 3:
            id = uri.getPathSegments().get(1);
            where = "_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            break;
        case 16:
        case 18:
            id = uri.getPathSegments().get(1);
            where = "_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            break;
        case 2:
            id = uri.getPathSegments().get(1);
            where = "_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            break;
        case 10:
        case 25:
            id = uri.getPathSegments().get(1);
            where = "_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            break;
        case 9:
        case 14:
            id = uri.getPathSegments().get(1);
            where = "old_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            break;
        case 5:
            id = uri.getPathSegments().get(1);
            where = "task_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            break;
        case 21:
            // Without an id segment, tasksHistoryByHistoryTask deletes using only the caller's
            // selection.
            if (uri.getPathSegments().size() < 2) break;
            id = uri.getPathSegments().get(1);
            where = "history_task_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            break;
		case 22:
			id = uri.getPathSegments().get(1);
			where = "task_history_task_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			break;
        }
        // With no selection at all, every row of the table is deleted; "1" instead of null makes
        // SQLiteDatabase.delete report the real number of rows removed.
        if (where == null)
            where = "1";
		int count = db.delete(getTableName(uriCode), where, selectionArgs);
		// Notifies tasksUri even when nothing was deleted.
		getContext().getContentResolver().notifyChange(tasksUri, null);
		return count;
	}
	
	@Override
	public String getType(Uri uri) {
		// tasksHistoryByTask and tasksHistoryByHistoryTask have no case here, so, like unknown
		// URIs, they reach the exception.
		switch(uriMatcher.match(uri)){
		case 1: return "vnd.android.cursor.dir/vnd.zaltevik.tasks";
		case 2: return "vnd.android.cursor.item/vnd.zaltevik.tasks";
		case 3:
		case 4:
		case 5: return "vnd.android.cursor.dir/vnd.zaltevik.tasksHistory";
		case 7: return "vnd.android.cursor.dir/vnd.zaltevik.tasks";
		case 8:
		case 9: return "vnd.android.cursor.dir/vnd.zaltevik.taskMapping";
		case 10:
		case 11: return "vnd.android.cursor.dir/vnd.zaltevik.category";
		case 12: return "vnd.android.cursor.item/vnd.zaltevik.tasks";
		case 13:
		case 14: return "vnd.android.cursor.dir/vnd.zaltevik.categoryMapping";
		case 16:
		case 15: return "vnd.android.cursor.dir/vnd.zaltevik.tasksMasterList";
		case 17:
		case 18: return "vnd.android.cursor.dir/vnd.zaltevik.tasksMasterListTemplate";
		case 19: return "vnd.android.cursor.dir/vnd.zaltevik.vTaskNextDate";
		case 20:
		case 23: return "vnd.android.cursor.dir/vnd.zaltevik.vTaskSelect";
		case 22: return "vnd.android.cursor.dir/vnd.zaltevik.tasksByHistoryId";
		case 28:
		case 27:
		case 29:
		case 30:  return "vnd.android.cursor.dir/vnd.zaltevik.taskAndCategory";
		case 24:
			return "vnd.android.cursor.dir/vnd.zaltevik.tasksHistoryTOD";
		case 25:
		case 26:
			return "vnd.android.cursor.dir/vnd.zaltevik.holidays";
		default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns -1 when the row is not written; that value leads to a null result.
        long rowID = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriCode = uriMatcher.match(uri);
        // Item URIs resolve to the same table as their list form, so the id segment is ignored on
        // insert.
        String tableName = getTableName(uriCode);

        try {
            rowID = db.insert(tableName, null, values);
            if (rowID > -1)
            {
                getContext().getContentResolver().notifyChange(tasksUri, null);
                // The returned URI is tasksUri plus the new row id, even for rows inserted into
                // other tables.
                return ContentUris.withAppendedId(tasksUri, rowID);
            }
        } catch (SQLiteException e) {
            // An SQLiteException is only printed, and the caller receives null as on any other
            // failure.
            e.printStackTrace();
        }
        return null;
    }

    @Override
	public boolean onCreate() {
		// The context is available by the time onCreate runs; the helper is kept for every later
		// call.
		this.dbHelper = new DatabaseHelper(this.getContext());
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,	String[] selectionArgs, String sortOrder) {
		int uriCode = uriMatcher.match(uri);
		// A writable handle is used even for reads.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String id;
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// The table is set before any filter; appendWhere filters are ANDed with the caller's
		// selection when the query runs.
		queryBuilder.setTables(getTableName(uriCode));
		switch (uriCode)
		{
			case 2:
			case 18:
			case 16:
				// For tasks/42 the WHERE becomes _id='42', plus any caller selection.
				id = uri.getPathSegments().get(1);
				queryBuilder.appendWhere("_id=");
				queryBuilder.appendWhereEscapeString(id);
				break;
			case 27:
				id = uri.getPathSegments().get(1);
				queryBuilder.appendWhere("t._id=");
				queryBuilder.appendWhereEscapeString(id);
				break;
			case 3:
				id = uri.getPathSegments().get(1);
				queryBuilder.appendWhere("_id=");
				queryBuilder.appendWhereEscapeString(id);
				break;
			case 5:
				id = uri.getPathSegments().get(1);
				queryBuilder.appendWhere("task_id=");
				queryBuilder.appendWhereEscapeString(id);
				break;
			case 9:
				id = uri.getPathSegments().get(1);
				queryBuilder.appendWhere("old_id=");
				queryBuilder.appendWhereEscapeString(id);
				break;
			case 10:
				id = uri.getPathSegments().get(1);
				queryBuilder.appendWhere("_id=");
				queryBuilder.appendWhereEscapeString(id);
				break;
			case 12:
				id = uri.getPathSegments().get(1);
				queryBuilder.appendWhere("category_id=");
				queryBuilder.appendWhereEscapeString(id);
				break;
			case 14:
				id = uri.getPathSegments().get(1);
				queryBuilder.appendWhere("old_id=");
				queryBuilder.appendWhereEscapeString(id);
				break;
			case 7:
			case 29:
				// tasksByName always has a search segment, but filtered_tasks_and_categories may
				// have none and then returns every joined row.
				if (uri.getPathSegments().size() < 2) break;
				id = uri.getPathSegments().get(1);
				// the search text is escaped as an SQL string literal
				queryBuilder.appendWhere("task_name like ");
				// A segment of "milk" becomes the quoted pattern '%milk%', matching the text
				// anywhere in task_name.
				queryBuilder.appendWhereEscapeString("%" + id + "%");
				// NOCASE makes the LIKE match ignore letter case.
				queryBuilder.appendWhere(" COLLATE NOCASE");
				break;
			case 24:
				// Without an id the time-of-day view is returned unfiltered.
				if (uri.getPathSegments().size() < 2) break;
				queryBuilder.appendWhere("history_task_id=");
				queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
				break;
			case 21:
				if (uri.getPathSegments().size() < 2) break;
				queryBuilder.appendWhere("history_task_id=");
				queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
				break;
			case 23:
				queryBuilder.appendWhere("task_name like ");
				queryBuilder.appendWhereEscapeString("%" + uri.getPathSegments().get(1) + "%");
				queryBuilder.appendWhere(" COLLATE NOCASE");
				break;
			case 22:
				queryBuilder.appendWhere("task_history_task_id=");
				queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
				break;

		}
		
		Cursor cursor = null;
		try
		{
			// No GROUP BY or HAVING is applied; projection, selection, arguments and sort order
			// pass straight to SQLite.
			cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			// Makes the cursor reload after any write, since every write notifies tasksUri.
			cursor.setNotificationUri(getContext().getContentResolver(), tasksUri);
		}
		catch (SQLiteException e)
		{
			// On an SQLiteException the method returns null, so callers must check the cursor.
			e.printStackTrace();
		}
		return cursor;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,	String[] selectionArgs) {
		int uriCode = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Stays 0 if the update throws, and that 0 is returned.
		int count = 0;
		// Codes with no case below, such as list URIs, use the caller's selection unchanged, so a
		// null selection updates every row.
		String where = selection;
		String id;
		switch (uriCode)
		{
		case 16:
		case 18:
			id = uri.getPathSegments().get(1);
			where = "_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			break;
		case 2:
			id = uri.getPathSegments().get(1);
			where = "_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			break;
		case 3:
			id = uri.getPathSegments().get(1);
			where = "_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			break;
		case 10:
		case 25:
			id = uri.getPathSegments().get(1);
			where = "_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			break;
		case 9:
		case 14:
			id = uri.getPathSegments().get(1);
			where = "old_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			break;
		case 22:
			id = uri.getPathSegments().get(1);
			where = "task_history_task_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			break;
		}
		String tableName = getTableName(uriCode);
		try
		{
			// Only SQLiteException is caught; the notification below is still sent after a failed
			// update.
			count = db.update(tableName, values, where, selectionArgs);
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		Context context = this.getContext();
		// The null check guards the notification if the provider has no context.
		if (context != null)
		{
			context.getContentResolver().notifyChange(tasksUri, null);
		}
		return count;
	}

}
