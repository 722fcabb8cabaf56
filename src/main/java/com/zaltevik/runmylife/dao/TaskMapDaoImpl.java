/*
 * Keeps a table of id pairs, each mapping an old task id to a new one, through the provider's task
 * mapping URI. insertTaskMap adds one pair, getNewId looks up the new id for an old id appended to
 * the URI, and deleteTaskMaps clears the whole table.
 */
package com.zaltevik.runmylife.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaltevik.runmylife.data.IdMap;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;

/*
 * All methods pertaining to task map's db operations
 */
public class TaskMapDaoImpl {

	public void deleteTaskMaps(Context context) {
		// Null selection and args mean the delete covers every mapping row the provider exposes at
		// this URI.
		context.getContentResolver().delete(RunMyLifeContentProvider.taskMappingUri, null, null);
	}

	public int getNewId(Context context, int originalId) {
		Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(RunMyLifeContentProvider.taskMappingUri, originalId),
				new String[] {"new_id"}, null, null,
				null);
		// -1 is returned when no mapping row exists for originalId, so callers can tell "unmapped"
		// apart from a real id.
		Integer newId = -1;
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					newId = cursor.getInt(cursor.getColumnIndex("new_id"));
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return newId;
	}

	public void insertTaskMap(Context context, IdMap idMap) {
		ContentResolver cr = context.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("old_id", idMap.getOldId());
		values.put("new_id", idMap.getNewId());
		cr.insert(RunMyLifeContentProvider.taskMappingUri, values);
	}
}
