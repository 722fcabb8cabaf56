/*
 * Reads and writes category rows through the Android ContentResolver at the provider's category
 * URI. Cursors become Category objects through categoriesFromCursor or categoryFromCursor, and
 * both of these close the cursor they are given. Writes go through toContentValues, so each insert
 * and update sets every non-id column at once. The clear and reset methods flip the main-list and
 * master-list selection flags in bulk. A restore deletes the id-map rows and the categories, then
 * reinserts each category and records an old-to-new id pair through the shared CategoryMapDaoImpl
 * field; seeding and upgrading instead match existing rows by name.
 */
package com.zaltevik.runmylife.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.IdMap;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;

import java.util.ArrayList;
import java.util.HashSet;

public class  CategoryDaoImpl {
    /**
     * Shared helper that stores old-to-new id pairs while categories are restored by
     * insertCategoriesWithIdMaps.
     */
    public final CategoryMapDaoImpl categoryMapDao = new CategoryMapDaoImpl();
    public final Uri categoryUri = RunMyLifeContentProvider.categoryUri;
    /**
     * Projection for full-row queries. categoriesFromCursor and categoryFromCursor resolve each of
     * these names with getColumnIndexOrThrow, so a cursor from a query with fewer columns throws
     * there instead of yielding partial objects.
     */
    public final String[] categoryColumns = {
            "_id",
            "category_name",
            "category_colour_hex_code",
            "category_code",
            "category_selected",
            "category_master_task_selected",
            "category_order",
            "category_use",
            "count_tasks",
            "count_master_tasks",
            "count_archived_tasks"};

    /**
     * Asks the provider for the aggregate min(_id) as a single column and returns it. Returns -1
     * when the resolver gives back no cursor or the cursor has no rows or columns.
     */
    public int getFirstCategoryId(Context context) {
        int firstCategoryId = -1;
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{"min(_id)"};
        Cursor cursor = contentResolver.query(categoryUri, projection, null, null, null);
        if (cursor != null) {
            // The result of moveToFirst is not checked; the count and column test below guards the
            // read instead.
            cursor.moveToFirst();
            if ((cursor.getCount() > 0) && (cursor.getColumnCount() > 0)) {
                firstCategoryId = cursor.getInt(0);
            }
            cursor.close();
        }
        return firstCategoryId;
    }

    /**
     * Unboxes the id and delegates to the int overload, so a null Integer throws
     * NullPointerException here.
     */
    public Category getCategory(Context context, Integer categoryId) {
        return getCategory(context, categoryId.intValue());
    }

    /**
     * Selects one row by appending the id to the category URI. categoryFromCursor returns a
     * default-constructed Category rather than null when no row matches.
     */
    public Category getCategory(Context context, int categoryId) {
        Uri categoryUri = ContentUris.withAppendedId(RunMyLifeContentProvider.categoryUri, categoryId);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(categoryUri, categoryColumns, null, null, null);
        return categoryFromCursor(cursor);
    }

    /**
     * Finds an id by exact name match, with the name bound as a parameter rather than spliced into
     * SQL. Returns -1 when there is no cursor or no match. When several rows share the name, it
     * returns the id of whichever row the cursor yields first.
     */
    public int getCategoryIdByName(Context context, String categoryName) {
        int id = -1;
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{"_id"};
        String selection = "category_name=?";
        String[] selectionArgs = new String[]{categoryName};
        Cursor cursor = contentResolver.query(categoryUri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            // The index is resolved before moving, so a cursor without an _id column throws even
            // when it is empty.
            int idColumnIndex = cursor.getColumnIndexOrThrow("_id");
            cursor.moveToFirst();
            if ((cursor.getCount() > 0) && (cursor.getColumnCount() > 0)) {
                id = cursor.getInt(idColumnIndex);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * All categories, no filter, ordered by category_order.
     */
    public ArrayList<Category> getCategories(Context context) {
        return getCategories(context, null, "category_order");
    }

    /**
     * selection is raw SQL with no bound arguments. A null selection returns every row, and a null
     * sortOrder leaves ordering to the provider.
     */
    public ArrayList<Category> getCategories(Context context, String selection, String sortOrder) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(categoryUri, categoryColumns, selection, null, sortOrder);
        return categoriesFromCursor(cursor);
    }

    /**
     * Returns one more than the highest category_order; for example, stored orders 1 to 17 give
     * 18. Returns -1 when the resolver returns no cursor.
     */
    public int getNextSortOrder(Context context) {
        int nextSortOrder = -1;
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{"max(category_order)"};
        Cursor cursor = contentResolver.query(categoryUri, projection, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if ((cursor.getCount() > 0) && (cursor.getColumnCount() > 0)) {
                nextSortOrder = 1 + cursor.getInt(0);
            }
            cursor.close();
        }
        return nextSortOrder;
    }

    /**
     * True only when, among categories whose category_use differs from filterUse, some have the
     * given flag column at 0 and some at 1, meaning the filter is partly applied. If every such
     * row is at 0, or every one is at 1, the result is false.
     */
    public boolean isFiltered(Context context, String selectionString, Integer filterUse) {
        Cursor cursor = null;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            // For example, selectionString "category_selected" and filterUse 2 give
            // "category_selected = 0 and category_use != 2". selectionString is spliced in as a
            // column name.
            String selection = selectionString.concat(" = 0 and ").concat("category_use").concat(" != ").concat(filterUse.toString());
            cursor = contentResolver.query(categoryUri, categoryColumns, selection, null, null);
        }
        // categoriesFromCursor accepts a null cursor and returns an empty list for it.
        ArrayList<Category> unselectedTopCategories = categoriesFromCursor(cursor);
        ArrayList<Category> selectedTopCategories = getSelectedFilters(context, selectionString, filterUse);
        return !selectedTopCategories.isEmpty() && !unselectedTopCategories.isEmpty();
    }

    /**
     * Returns the categories whose given flag column is 1 and whose category_use differs from
     * filterUse. This uses the same splicing as isFiltered with = 1 in place of = 0.
     */
    public ArrayList<Category> getSelectedFilters(Context context, String selectionString, Integer filterUse) {
        ContentResolver contentResolver = context.getContentResolver();
        String selection = selectionString.concat(" = 1 and ").concat("category_use").concat(" != ").concat(filterUse.toString());
        Cursor cursor = contentResolver.query(categoryUri, categoryColumns, selection, null, null);
        return categoriesFromCursor(cursor);
    }

    /**
     * Seeds seventeen default categories, each with a localised name and code from string
     * resources, a colour in #AARRGGBB form and a fourth constructor argument running from 1 to
     * 17.
     */
    public void insertInitialCategories(Context context) {
        ArrayList<Category> categories = new ArrayList<>();

        categories.add(new Category(context.getString(R.string.bills), "#ffEF9A9A", context.getString(R.string.bills_code), 1));
        categories.add(new Category(context.getString(R.string.groceries), "#ffF48FB1", context.getString(R.string.groceries_code), 2));
        categories.add(new Category(context.getString(R.string.shopping), "#ffF48FB1", context.getString(R.string.shopping_code), 3));
        categories.add(new Category(context.getString(R.string.pets), "#ffCE93D8", context.getString(R.string.pets_code), 4));
        categories.add(new Category(context.getString(R.string.house), "#ffB39DDB", context.getString(R.string.house_code), 5));
        categories.add(new Category(context.getString(R.string.chores), "#ff9FA8DA", context.getString(R.string.chores_code), 6));
        categories.add(new Category(context.getString(R.string.movies), "#ff90CAF9", context.getString(R.string.movies_code), 7));
        categories.add(new Category(context.getString(R.string.books), "#ff81D4FA", context.getString(R.string.books_code), 8));
        categories.add(new Category(context.getString(R.string.restaurants), "#ff80DEEA", context.getString(R.string.restaurants_code), 9));
        categories.add(new Category(context.getString(R.string.bucket_list), "#ffA5D6A7", context.getString(R.string.bucket_list_code), 10));
        categories.add(new Category(context.getString(R.string.me), "#ffC5E1A5", context.getString(R.string.me_code), 11));
        categories.add(new Category(context.getString(R.string.medication), "#ffE6EE9C", context.getString(R.string.medication_code), 12));
        categories.add(new Category(context.getString(R.string.car), "#ff80CBC4", context.getString(R.string.car_code), 13));
        categories.add(new Category(context.getString(R.string.work), "#ff000000", context.getString(R.string.work_code), 14));
        categories.add(new Category(context.getString(R.string.study), "#ffFFAB91", context.getString(R.string.study_code), 15));
        categories.add(new Category(context.getString(R.string.school), "#ffBCAAA4", context.getString(R.string.school_code), 16));
        categories.add(new Category(context.getString(R.string.sports), "#ffb0bec5", context.getString(R.string.sports_code), 17));

        // Matching is by localised name, so names already stored are not inserted again. An
        // existing default that is off the master list is switched back on, and updateCategory
        // rewrites all its columns from the row just read.
        for (Category category : categories) {
            int id = getCategoryIdByName(context, category.getName());
            if (id == -1) {
                insertNewCategory(context, category);
            } else {
                Category dbCategory = getCategory(context, id);
                if (!dbCategory.getMasterListSelectedBoolean()) {
                    dbCategory.setMasterListSelected(true);
                    updateCategory(context, dbCategory, id);
                }
            }
        }
    }


    /**
     * Sets category_selected to 0 on every row that currently has 1; resetFilters below does the
     * reverse.
     */
    public void clearFilters(Context context) {
        ContentValues selectedValues = new ContentValues();
        selectedValues.put("category_selected", 0);
        ContentResolver resolver = context.getContentResolver();
        resolver.update(categoryUri, selectedValues, "category_selected= 1", null);
    }

    /**
     * Same bulk flip as clearFilters, applied to the master-list flag column.
     */
    public void clearMasterListFilters(Context context) {
        ContentValues selectedValues = new ContentValues();
        selectedValues.put("category_master_task_selected", 0);
        ContentResolver resolver = context.getContentResolver();
        resolver.update(categoryUri, selectedValues, "category_master_task_selected= 1", null);
    }

    /**
     * Sets category_selected to 1 on every row that has 0, undoing clearFilters.
     */
    public void resetFilters(Context context) {
        ContentValues selectedValues = new ContentValues();
        selectedValues.put("category_selected", 1);
        ContentResolver resolver = context.getContentResolver();
        resolver.update(categoryUri, selectedValues, "category_selected= 0", null);
    }

    /**
     * Sets the master-list flag back to 1 on every row that has 0, undoing clearMasterListFilters.
     */
    public void resetMasterListFilters(Context context) {
        ContentValues selectedValues = new ContentValues();
        selectedValues.put("category_master_task_selected", 1);
        ContentResolver resolver = context.getContentResolver();
        resolver.update(categoryUri, selectedValues, "category_master_task_selected=0", null);
    }

    /**
     * Builds one Category per row through the eleven-argument constructor, in the same column
     * order as categoryColumns. A null or empty cursor gives an empty list. The cursor is closed
     * here, so callers must not use it afterwards.
     */
    public static ArrayList<Category> categoriesFromCursor(Cursor cursor) {
        ArrayList<Category> categories = new ArrayList<>();
        if (cursor != null) {
            // All indexes are resolved once before the loop, so a missing column throws before any
            // row is read.
            int categoryIdColumnIndex = cursor.getColumnIndexOrThrow("_id");
            int categoryNameColumnIndex = cursor.getColumnIndexOrThrow("category_name");
            int categoryColourHexCodeColumnIndex = cursor.getColumnIndexOrThrow("category_colour_hex_code");
            int categoryCodeColumnIndex = cursor.getColumnIndexOrThrow("category_code");
            int categoryIsSelectedColumnIndex = cursor.getColumnIndexOrThrow("category_selected");
            int categoryIsMasterListSelectedColumnIndex = cursor.getColumnIndexOrThrow("category_master_task_selected");
            int categoryOrderColumnIndex = cursor.getColumnIndexOrThrow("category_order");
            int categoryUseColumnIndex = cursor.getColumnIndexOrThrow("category_use");
            int taskCountColumnIndex = cursor.getColumnIndexOrThrow("count_tasks");
            int masterListTaskCountColumnIndex = cursor.getColumnIndexOrThrow("count_master_tasks");
            int finishedCountCountColumnIndex = cursor.getColumnIndexOrThrow("count_archived_tasks");

            // moveToFirst returns false on an empty cursor, which skips the do-while so it never
            // reads a nonexistent row.
            if (cursor.moveToFirst()) {
                do {
                    categories.add(
                            new Category(cursor.getInt(categoryIdColumnIndex),
                                    cursor.getString(categoryNameColumnIndex),
                                    cursor.getString(categoryColourHexCodeColumnIndex),
                                    cursor.getString(categoryCodeColumnIndex),
                                    cursor.getInt(categoryIsSelectedColumnIndex),
                                    cursor.getInt(categoryIsMasterListSelectedColumnIndex),
                                    cursor.getInt(categoryOrderColumnIndex),
                                    cursor.getInt(categoryUseColumnIndex),
                                    cursor.getInt(taskCountColumnIndex),
                                    cursor.getInt(masterListTaskCountColumnIndex),
                                    cursor.getInt(finishedCountCountColumnIndex)
                            )
                    );
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return categories;
    }

    /**
     * Copies only the first row into a default-constructed Category through setters. With a null
     * or empty cursor, that default object is returned unchanged. The cursor is closed in every
     * case.
     */
    public static Category categoryFromCursor(Cursor cursor) {
        Category category = new Category();

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                category.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                category.setName(cursor.getString(cursor.getColumnIndexOrThrow("category_name")));
                category.setColourHexCode(cursor.getString(cursor.getColumnIndexOrThrow("category_colour_hex_code")));
                category.setCode(cursor.getString(cursor.getColumnIndexOrThrow("category_code")));
                category.setSelected(cursor.getInt(cursor.getColumnIndexOrThrow("category_selected")));
                category.setMasterListSelected(Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("category_master_task_selected"))));
                category.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("category_order")));
                category.setUse(cursor.getInt(cursor.getColumnIndexOrThrow("category_use")));
                category.setTaskCount(cursor.getInt(cursor.getColumnIndexOrThrow("count_tasks")));
                category.setMasterTaskCount(cursor.getInt(cursor.getColumnIndexOrThrow("count_master_tasks")));
                category.setFinishedTaskCount(cursor.getInt(cursor.getColumnIndexOrThrow("count_archived_tasks")));
            }
        }
        // Closing happens outside the moveToFirst branch, so an empty cursor is closed too.
        if (cursor != null) {
            cursor.close();
        }
        return category;
    }

    /**
     * Inserts each category as a new row and records a mapping from the id it carried to the id
     * the provider assigned. Returns the number of categories inserted with a mapping; a null list
     * gives 0.
     */
    public final int insertCategoriesWithIdMaps(Context context, ArrayList<Category> categories) {
        int categoriesInserted = 0;

        if (categories != null) {
            for (Category category : categories) {

                // Read before the insert. toContentValues does not write _id, so the provider
                // chooses a fresh id, and this old one is kept only in the map.
                int originalId = category.getId();
                // A missing main-list flag defaults to 1 before the row is written.
                if (category.getSelected() == null) {
                    category.setSelected(1);
                }

                Uri insertUri = insertNewCategory(context, category);
                // Takes the second path segment of the returned URI as the new id; for example, a
                // URI whose segments are category and 42 gives 42. insert must return a URI with a
                // numeric second segment, or this line throws.
                Integer newId = Integer.valueOf(insertUri.getPathSegments().get(1));

                if (newId != null) {
                    IdMap idMap = new IdMap(originalId, newId);
                    categoryMapDao.insertCategoryMap(context, idMap);
                    categoriesInserted += 1;
                }
            }
        }
        return categoriesInserted;
    }

    /**
     * Writes the columns from toContentValues and returns the URI of the new row as the provider
     * reports it.
     */
    public Uri insertNewCategory(Context context, Category category) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues newCategoryContentValues = toContentValues(category);
        return contentResolver.insert(RunMyLifeContentProvider.categoryUri, newCategoryContentValues);
    }

    /**
     * Replaces all categories with the given list, but only when the list is non-empty; a null or
     * empty list leaves the tables untouched and returns 0. The mapping rows are cleared first, so
     * the maps written afterwards describe only this restore.
     */
    public int restoreCategories(Context context, ArrayList<Category> categories) {
        int result = 0;
        try {
            if (categories != null) {
                if (!categories.isEmpty()) {
                    categoryMapDao.deleteCategoryMaps(context);

                    // Categories are deleted before inserting, so the restored rows get new ids,
                    // and only the id maps link them back to the ids in the list.
                    deleteAllCategories(context);
                    result = insertCategoriesWithIdMaps(context, categories);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and passed on to the caller; rows already deleted or
            // inserted before it stay that way.
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    /**
     * Overwrites the mapped columns of the row chosen by the id argument, not by category.getId(),
     * and returns the row count the provider reports.
     */
    public int updateCategory(Context context, Category category, int id) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = toContentValues(category);
        Uri uri = ContentUris.withAppendedId(RunMyLifeContentProvider.categoryUri, id);
        return contentResolver.update(uri, contentValues, null, null);
    }

    /**
     * Works in two passes. The first makes sure each final category exists and is on the master
     * list, matching by name. The second changes category_use: tasks-only categories that are in
     * the final list become both, and categories not in it become tasks-only.
     */
    public void upgradeCategories(Context context, ArrayList<Category> finalCategories) {
        for (Category finalCategory : finalCategories) {
            int finalCategoryId = getCategoryIdByName(context, finalCategory.getName());
            if (finalCategoryId == -1) {
                insertNewCategory(context, finalCategory);
            } else {
                Category currentFinalCategory = getCategory(context, finalCategoryId);
                if (!currentFinalCategory.getMasterListSelectedBoolean()) {
                    currentFinalCategory.setMasterListSelected(true);
                    updateCategory(context, currentFinalCategory, finalCategoryId);
                }
            }
        }
        // Rereads every row after the first pass, so the second pass also sees categories inserted
        // just before.
        ArrayList<Category> currentCategories = getCategories(context, null, null);
        for (Category category : currentCategories) {
            boolean isInFinalCategoryList = false;
            // Name comparison across both lists: cost is current count times final count, and a
            // null name on either side never matches.
            for (Category finalCategory : finalCategories) {
                if (category.getName() != null && finalCategory.getName() != null) {
                    if (category.getName().equals(finalCategory.getName())) {
                        isInFinalCategoryList = true;

                        // Compares unboxed ints, so equal Integer values match even when they are
                        // distinct objects.
                        if (category.getUse().intValue() == Category.CATEGORY_USE_TASKS_ONLY.intValue()) {
                            category.setUse(Category.CATEGORY_USE_BOTH);
                            updateCategory(context, category, category.getId());
                        }

                    }
                }
            }
            // Any stored category with no name match in the final list is set to tasks-only and
            // written back, including one that already is.
            if (!isInFinalCategoryList) {
                category.setUse(Category.CATEGORY_USE_TASKS_ONLY);
                updateCategory(context, category, category.getId());
            }
        }
    }

    /**
     * Collects every _id into a set; the set is empty when there is no cursor or no rows.
     */
    public HashSet<Integer> getCategoryIds(Context context) {
        HashSet<Integer> ids = new HashSet<>();
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{"_id"};
        Cursor cursor = contentResolver.query(categoryUri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * Deletes the single row addressed by the id appended to the category URI.
     */
    public void deleteCategory(Context context, int categoryId) {
        Uri uri = ContentUris.withAppendedId(RunMyLifeContentProvider.categoryUri, categoryId);
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(uri, null, null);
    }

    /**
     * Maps every field except the id onto its column. Null getters are stored as null values
     * rather than causing an exception.
     */
    public static ContentValues toContentValues(Category category) {
        ContentValues categoryContentValues = new ContentValues();
        categoryContentValues.put("category_name", category.getName());
        categoryContentValues.put("category_colour_hex_code", category.getColourHexCode());
        categoryContentValues.put("category_code", category.getCode());
        categoryContentValues.put("category_selected", category.getSelected());
        categoryContentValues.put("category_master_task_selected", category.getMasterListSelected());
        categoryContentValues.put("category_order", category.getSortOrder());
        categoryContentValues.put("category_use", category.getUse());
        categoryContentValues.put("count_tasks", category.getTaskCount());
        categoryContentValues.put("count_master_tasks", category.getMasterTaskCount());
        categoryContentValues.put("count_archived_tasks", category.getFinishedTaskCount());
        return categoryContentValues;
    }

    /**
     * Sends the category URI to the provider with no selection; restoreCategories calls this to
     * empty the table before reinserting.
     */
    public void deleteAllCategories(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(categoryUri, null, null);
    }
}
