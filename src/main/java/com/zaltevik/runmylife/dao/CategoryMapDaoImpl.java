/*
 * Stores and reads rows that pair a category's id from before a restore with the id the provider
 * assigned after it, through the provider's category mapping URI. CategoryDaoImpl clears these
 * rows and then inserts one per restored category.
 */
package com.zaltevik.runmylife.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltevik.runmylife.data.IdMap;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;

public class CategoryMapDaoImpl {

    /**
     * Queries the mapping row addressed by appending the old id to the URI and returns its new_id.
     * Returns -1 when there is no cursor or no row, and closes the cursor in either case.
     */
    public int getNewId(Context context, int originalId) {
        int newId = -1;
        ContentResolver contentResolver = context.getContentResolver();
        Uri categoryMapUri = ContentUris.withAppendedId(RunMyLifeContentProvider.categoryMappingUri, originalId);
        String[] columns = new String[]{"new_id"};
        Cursor cursor = contentResolver.query(categoryMapUri, columns, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            newId = cursor.getInt(cursor.getColumnIndex("new_id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return newId;
    }

    /**
     * Writes one old_id and new_id pair and discards the URI returned by insert.
     */
    public void insertCategoryMap(Context context, IdMap idMap) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("old_id", idMap.getOldId());
        contentValues.put("new_id", idMap.getNewId());
        contentResolver.insert(RunMyLifeContentProvider.categoryMappingUri, contentValues);
    }

    /**
     * Deletes with no selection and returns the row count the provider reports.
     */
    public int deleteCategoryMaps(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.delete(RunMyLifeContentProvider.categoryMappingUri, null, null);
    }
}
