/*
 * Builds a fixed catalogue of task templates from string resources, stores them, and copies any
 * that are missing into the master task list before filling in category ids. initialiseMasterList
 * first counts the stored templates. Unless that count is exactly 111, it clears them and
 * assembles 111 MasterTask objects block by block, each block tied to one category whose id is
 * looked up by its localized name. It numbers them 1 to 111 in build order and inserts each one as
 * a template. Only after such a rebuild does it compare the built list with the stored master
 * tasks, insert those not yet present, and run addCategoryIdsToTasks when at least one insert
 * happened. All storage goes through the one MasterTaskDaoImpl field and all category lookups
 * through the one CategoryServiceImpl field, while getTaskCountByCategory is a separate read
 * counting master tasks for a single category id.
 */
package com.zaltevik.runmylife.service;

import android.content.Context;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.dao.MasterTaskDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.MasterTask;

import java.util.ArrayList;

public class MasterTaskSetupServiceImpl {

    /**
     * Category lookups in the setup blocks and the category list read by addCategoryIdsToTasks
     * both go through this one instance, which is created with the service and, being final, never
     * replaced.
     */
    public final CategoryServiceImpl categoryService = new CategoryServiceImpl();
    /**
     * Every template and master task read, count, delete and insert in this class goes through
     * this single DAO, each call receiving the caller's Context.
     */
    public final MasterTaskDaoImpl masterTaskDao = new MasterTaskDaoImpl();

    /**
     * Makes one addCategoryId call per category that the category service returns, passing that
     * category's name alongside the selection text "category_name=?", so the number of DAO calls
     * equals the number of categories and an empty category list does nothing. Within this class
     * it is only reached at the end of initialiseMasterList after at least one master task was
     * inserted, but it is public and can also be called on its own.
     */
    public final void addCategoryIdsToTasks(Context context) {
        for (Category category : categoryService.getCategories(context)) {
            masterTaskDao.addCategoryId(context, category.getName(),
                    "category_name=?");
        }
    }

    /**
     * Counts master tasks whose category_id equals categoryId. The id is bound as a selection
     * argument (4 becomes "4") rather than joined into the selection text.
     */
    public int getTaskCountByCategory(Context context, int categoryId) {
        String selection = "category_id" + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(categoryId)};
        return masterTaskDao.getTaskCount(context, selection, selectionArgs);
    }

    /**
     * Runs two phases that must happen in this order: rebuilding the templates when the stored
     * count is not 111, then syncing master tasks from the freshly built list. The second phase
     * reads masterTasks, which is only assigned in the first phase, so a call made when exactly
     * 111 templates are stored performs one count query and returns without touching master tasks.
     */
    public void initialiseMasterList(Context context) {
        // Stays null unless the rebuild branch runs; the copy step at the end tests for null to
        // decide whether to run at all.
        ArrayList<MasterTask> masterTasks = null;
        // Called here with a null selection, unlike the later count filtered on task_deleted = 0.
        // For example, 0 stored templates leads straight to building, 50 leads to deleting and
        // then building, and 111 skips both phases.
        int templatesNumber = masterTaskDao.getTaskTemplateCount(context, null);
        // Rebuild the templates unless all 111 are already stored
        if (templatesNumber != 111) {
            // The delete is skipped when no templates are stored; otherwise every old template is
            // cleared before the full list is inserted again.
            if (templatesNumber > 0) {
                masterTaskDao.deleteAllTemplateTasks(context);
            }
            // The order in which entries are appended to this list fixes their ids, because the
            // loop after the last block numbers them by position. Moving, adding or removing an
            // entry shifts the id of every later template, and the copy step matches templates to
            // master tasks by that id. The blocks below add exactly 111 entries, the number the
            // count check compares against, so a different total makes the stored count differ
            // from 111 on the next call and triggers another rebuild.
            masterTasks = new ArrayList<>();
            // These are plain counts, 1 and 3. They are combined with every repeat type below, not
            // only "D". For example, frequencyOne with "Y" stores a count of 1 and type "Y".
            final int frequencyOne = 1;
            final int frequencyThree = 3;

            // Within a block, taskRepeatFrequency and taskRepeatType carry over from the previous
            // entry until reassigned, so each entry gets whatever was last set. Traced for bills:
            // master_list_134 gets 1 and "M"; 135, 136 and 137 get 3 and "M"; after the reset, 140
            // to 142 get 1 and "M" again.
            ArrayList<MasterTask> billTasks = new ArrayList<>();
            String categoryName = context.getString(R.string.bills);
            // The id is looked up once per block from the same localized name that is stored as
            // categoryName, and the pair is passed to every entry of the block. The id is an
            // Integer, so a null result from the lookup is handed unchanged to each constructor
            // here.
            Integer categoryId = categoryService.getCategoryId(context, categoryName);
            String taskName = context.getString(R.string.master_list_134);
            Integer taskRepeatFrequency = frequencyOne;
            String taskRepeatType = "M";
            billTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_135);
            taskRepeatFrequency = frequencyThree;
            billTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_136);
            billTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_137);
            billTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_138);
            // Literal arguments are passed here, so the variables stay at 3 and "M". The next
            // entry passes frequencyThree explicitly and still takes "M" from the variable.
            billTasks.add(new MasterTask(taskName, frequencyOne, "Y",
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_139);
            billTasks.add(new MasterTask(taskName, frequencyThree, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_140);
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "M";
            billTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_141);
            billTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_142);
            billTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            // Each block is built in its own list and appended whole, so entries keep their order
            // inside the block and blocks follow the order of these addAll calls; the nine bill
            // entries take ids 1 to 9.
            masterTasks.addAll(billTasks);

            ArrayList<MasterTask> bookTasks = new ArrayList<>();
            categoryName = context.getString(R.string.books);
            categoryId = categoryService.getCategoryId(context, categoryName);
            taskName = context.getString(R.string.master_list_161);
            // Neither variable changes in this block, so all eight book entries get 1 and "Y" and
            // take ids 10 to 17.
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "Y";
            bookTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_162);
            bookTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_163);
            bookTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_164);
            bookTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_165);
            bookTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_166);
            bookTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_167);
            bookTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_168);
            bookTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            masterTasks.addAll(bookTasks);

            ArrayList<MasterTask> bucketTasks = new ArrayList<>();
            categoryName = context.getString(R.string.bucket_list);
            categoryId = categoryService.getCategoryId(context, categoryName);
            taskName = context.getString(R.string.master_list_171);
            // All eleven bucket list entries get 1 and "Y" and take ids 18 to 28.
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "Y";
            bucketTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_172);
            bucketTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_173);
            bucketTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_174);
            bucketTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_175);
            bucketTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_176);
            bucketTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_177);
            bucketTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_178);
            bucketTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_179);
            bucketTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_180);
            bucketTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_181);
            bucketTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            masterTasks.addAll(bucketTasks);

            ArrayList<MasterTask> carTasks = new ArrayList<>();
            categoryName = context.getString(R.string.car);
            categoryId = categoryService.getCategoryId(context, categoryName);
            taskName = context.getString(R.string.master_list_106);
            // Only the value that changes is reassigned. Traced for car: 106 and 107 get 1 and
            // "W"; 108 to 111 switch to "M"; 112, 113 and 114 change only the count, to 6, 2 and
            // 9, while "M" carries on; 115 and 116 get 1 and "Y"; 117 and 118 get 6 and 9 with
            // "M". The thirteen entries take ids 29 to 41.
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "W";
            carTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_107);
            carTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_108);
            taskRepeatType = "M";
            carTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_109);
            carTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_110);
            carTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_111);
            carTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_112);
            taskRepeatFrequency = 6;
            carTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_113);
            taskRepeatFrequency =2;
            carTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_114);
            taskRepeatFrequency = 9;
            carTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_115);
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "Y";
            carTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_116);
            carTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_117);
            taskRepeatFrequency = 6;
            taskRepeatType = "M";
            carTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_118);
            taskRepeatFrequency = 9;
            carTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            masterTasks.addAll(carTasks);

            ArrayList<MasterTask> choreTasks = new ArrayList<>();
            categoryName = context.getString(R.string.chores);
            categoryId = categoryService.getCategoryId(context, categoryName);
            taskName = context.getString(R.string.master_list_156);
            // All four chore entries get 1 and "Y" and take ids 42 to 45.
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "Y";
            choreTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_157);
            choreTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_158);
            choreTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_159);
            choreTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            masterTasks.addAll(choreTasks);

            ArrayList<MasterTask> groceryTasks = new ArrayList<>();
            categoryName = context.getString(R.string.groceries);
            categoryId = categoryService.getCategoryId(context, categoryName);
            taskName = context.getString(R.string.master_list_128);
            // Traced for groceries: 128 and 129 get 1 and "W"; 130 gets 3 and "D"; 131 gets 1 and
            // "W"; 132 and 133 get 1 and "M"; 169 gets 1 and "W"; 170 gets 2 and "D". The eight
            // entries take ids 46 to 53.
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "W";
            groceryTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_129);
            groceryTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_130);
            taskRepeatFrequency = frequencyThree;
            taskRepeatType = "D";
            groceryTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_131);
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "W";
            groceryTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_132);
            taskRepeatType = "M";
            groceryTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_133);
            groceryTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_169);
            taskRepeatType = "W";
            groceryTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_170);
            taskRepeatFrequency = 2;
            taskRepeatType = "D";
            groceryTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            masterTasks.addAll(groceryTasks);

            ArrayList<MasterTask> houseTasks = new ArrayList<>();
            categoryName = context.getString(R.string.house);
            categoryId = categoryService.getCategoryId(context, categoryName);
            // Reads the same four string resources as the chores block, but under the house
            // category name and id, so these are separate templates with ids 54 to 57, all with 1
            // and "Y".
            taskName = context.getString(R.string.master_list_156);
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "Y";
            houseTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_157);
            houseTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_158);
            houseTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_159);
            houseTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            masterTasks.addAll(houseTasks);

            ArrayList<MasterTask> petsTasks = new ArrayList<>();
            categoryName = context.getString(R.string.pets);
            categoryId = categoryService.getCategoryId(context, categoryName);
            taskName = context.getString(R.string.master_list_105);
            // Ids follow build order rather than resource numbers, so master_list_105 becomes
            // template 58. Traced for pets: 105 gets 1 and "D"; 99 gets 1 and "W"; 100 and 101 get
            // 1 and "D"; 102 gets 1 and "W"; 121 gets 1 and "D"; 122 gets 5 and "W"; 123 gets 2
            // and "M"; 124 gets 6 and "M". The nine entries take ids 58 to 66.
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "D";
            petsTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_99);
            taskRepeatType = "W";
            petsTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_100);
            taskRepeatType = "D";
            petsTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_101);
            petsTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_102);
            taskRepeatType = "W";
            petsTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_121);
            taskRepeatType = "D";
            petsTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_122);
            taskRepeatFrequency =5;
            taskRepeatType = "W";
            petsTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_123);
            taskRepeatFrequency = 2;
            taskRepeatType = "M";
            petsTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_124);
            taskRepeatFrequency = 6;
            petsTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            masterTasks.addAll(petsTasks);

            ArrayList<MasterTask> meTasks = new ArrayList<>();
            categoryName = context.getString(R.string.me);
            categoryId = categoryService.getCategoryId(context, categoryName);
            taskName = context.getString(R.string.master_list_191);
            // Traced for this block: 191 gets 2 and "M"; 192 gets 6 and "M"; 193 gets 1 and "D";
            // 194 and 195 get 6 and "M"; 196 to 198 get 1 and "M"; 199 gets 6 and "M"; 200 gets 6
            // and "W"; 201 gets 1 and "D"; 202 gets 1 and "M"; 203 gets 2 and "M"; 204 gets 1 and
            // "W"; 205 and 206 get 1 and "M". The sixteen entries take ids 67 to 82.
            taskRepeatFrequency = 2;
            taskRepeatType = "M";
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_192);
            taskRepeatFrequency = 6;
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_193);
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "D";
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_194);
            taskRepeatFrequency = 6;
            taskRepeatType = "M";
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_195);
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_196);
            taskRepeatFrequency = frequencyOne;
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_197);
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_198);
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_199);
            taskRepeatFrequency = 6;
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_200);
            // Only the type changes here, so this entry keeps the count of 6 from the entry before
            // and is stored as 6 with "W".
            taskRepeatType = "W";
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_201);
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "D";
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_202);
            taskRepeatType = "M";
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_203);
            taskRepeatFrequency = 2;
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_204);
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "W";
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_205);
            taskRepeatType = "M";
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_206);
            meTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            masterTasks.addAll(meTasks);

            ArrayList<MasterTask> medicationTasks = new ArrayList<>();
            categoryName = context.getString(R.string.medication);
            categoryId = categoryService.getCategoryId(context, categoryName);
            taskName = context.getString(R.string.master_list_119);
            // Medication gives two entries: 119 with 1 and "D", and 120 with 1 and "M", taking ids
            // 83 and 84.
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "D";
            medicationTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType,
                    categoryName, categoryId));
            taskName = context.getString(R.string.master_list_120);
            taskRepeatType = "M";
            medicationTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            masterTasks.addAll(medicationTasks);

            ArrayList<MasterTask> movieTasks = new ArrayList<>();
            categoryName = context.getString(R.string.movies);
            categoryId = categoryService.getCategoryId(context, categoryName);
            taskName = context.getString(R.string.master_list_143);
            // Every movie entry gets 1 and "Y". master_list_155 is read for the last two entries,
            // so the block adds fourteen entries, ids 85 to 98, and both count toward the 111.
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "Y";
            movieTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_144);
            movieTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_145);
            movieTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_146);
            movieTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_147);
            movieTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_148);
            movieTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_149);
            movieTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_150);
            movieTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_151);
            movieTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_152);
            movieTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_153);
            movieTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_154);
            movieTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_155);
            movieTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_155);
            movieTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            masterTasks.addAll(movieTasks);

            ArrayList<MasterTask> restaurantTasks = new ArrayList<>();
            categoryName = context.getString(R.string.restaurants);
            categoryId = categoryService.getCategoryId(context, categoryName);
            taskName = context.getString(R.string.master_list_160);
            // This block adds a single entry with 1 and "Y", which takes id 99.
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "Y";
            restaurantTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            masterTasks.addAll(restaurantTasks);

            ArrayList<MasterTask> shoppingTasks = new ArrayList<>();
            categoryName = context.getString(R.string.shopping);
            categoryId = categoryService.getCategoryId(context, categoryName);
            taskName = context.getString(R.string.master_list_125);
            // Traced for shopping: 125 and 126 get 3 and "M", and 127 gets 1 and "M"; the three
            // entries take ids 100 to 102.
            taskRepeatFrequency = frequencyThree;
            taskRepeatType = "M";
            shoppingTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_126);
            shoppingTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_127);
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "M";
            shoppingTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            masterTasks.addAll(shoppingTasks);

            ArrayList<MasterTask> schoolTasks = new ArrayList<>();
            categoryName = context.getString(R.string.school);
            categoryId = categoryService.getCategoryId(context, categoryName);
            taskName = context.getString(R.string.master_list_184);
            // Traced for school: 184 and 185 get 1 and "M", 189 gets 1 and "D", and 190 gets 1 and
            // "M"; the four entries take ids 103 to 106.
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "M";
            schoolTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_185);
            schoolTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_189);
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "D";
            schoolTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_190);
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "M";
            schoolTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            masterTasks.addAll(schoolTasks);

            ArrayList<MasterTask> sportsTasks = new ArrayList<>();
            categoryName = context.getString(R.string.sports);
            categoryId = categoryService.getCategoryId(context, categoryName);
            taskName = context.getString(R.string.master_list_186);
            // All three sports entries get 1 and "W" and take ids 107 to 109.
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "W";
            sportsTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_187);
            sportsTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_188);
            sportsTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            masterTasks.addAll(sportsTasks);

            ArrayList<MasterTask> workTasks = new ArrayList<>();
            categoryName = context.getString(R.string.work);
            categoryId = categoryService.getCategoryId(context, categoryName);
            taskName = context.getString(R.string.master_list_182);
            // The work entries come last: 182 gets 1 and "M" as id 110, and 183 gets 1 and "W" as
            // id 111.
            taskRepeatFrequency = frequencyOne;
            taskRepeatType = "M";
            workTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            taskName = context.getString(R.string.master_list_183);
            taskRepeatType = "W";
            workTasks.add(new MasterTask(taskName, taskRepeatFrequency, taskRepeatType, categoryName, categoryId));
            masterTasks.addAll(workTasks);

            // Numbering is by position. id and masterTaskId both receive index + 1 before each
            // insert, so the first bill gets 1 and the last work entry gets 111. Templates are
            // inserted one at a time in that order, and the masterTaskId given here is the value
            // later compared with existing master tasks.
            int index = 0;
            for (MasterTask masterTask : masterTasks) {
                masterTask.setId(index + 1);
                masterTask.setMasterTaskId(index + 1);
                masterTaskDao.insertNewMasterTaskTemplate(context, masterTask);
                index++;
            }

        }

        // Copy templates that are not yet in the master task list
        boolean addCategories = false;
        // Runs only after a rebuild in this same call, because masterTasks is null otherwise. When
        // exactly 111 templates are already stored, this copy step never runs, even if the master
        // list is empty.
        if (masterTasks != null) {
            // The result is ordered by task_id and limited to rows with a positive task_id. It is
            // used twice: first to test for an empty master list, then as a shrinking pool for
            // matching.
            String sortOrder = "task_id";
            String where = "task_id" + " > 0";
            ArrayList<MasterTask> existingMasterTasks = masterTaskDao.getMasterTasks(context, where,
                    sortOrder);
            // When no master task exists yet, every built template is inserted as a master task,
            // carrying the masterTaskId given during numbering.
            if (existingMasterTasks.size() == 0) {
                // Appending the built list to the empty result and looping over it inserts the 111
                // templates in id order.
                existingMasterTasks.addAll(masterTasks);
                for (MasterTask masterTask : existingMasterTasks) {
                    masterTaskDao.insertNewMasterTask(context, masterTask);
                    // The flag only needs to flip once; it records that at least one insert
                    // happened so category ids are filled in afterwards.
                    if (!addCategories) {
                        addCategories = true;
                    }
                }
            } else {
                // The templates with task_deleted equal to 0 are counted, and matching runs only
                // when fewer master tasks exist than that. For example, 100 master tasks against
                // 111 non-deleted templates runs the matching, while 111 against 111 inserts
                // nothing, whatever their ids are.
                String selection = "task_deleted" + " = 0";
                int nonDeletedTasks = masterTaskDao.getTaskTemplateCount(context, selection);
                if (existingMasterTasks.size() < nonDeletedTasks) {
                    for (MasterTask masterTask : masterTasks) {
                        // On this path, templates whose isDeleted reports true are skipped and
                        // never copied.
                        if (!masterTask.isDeleted()) {
                            boolean foundTask = false;
                            // Each template scans the remaining existing tasks for one whose
                            // masterTaskId equals the template's id. A matched task is removed
                            // from the pool so it cannot satisfy a second template, and the break
                            // stops the scan right after the removal, so the shifted indexes are
                            // never read.
                            for (int i = 0; i < existingMasterTasks.size(); i++) {
                                MasterTask existingTask = existingMasterTasks.get(i);
                                if (masterTask.getId().equals(existingTask.getMasterTaskId())) {
                                    foundTask = true;
                                    existingMasterTasks.remove(i);
                                    break;
                                }
                            }
                            // No remaining master task points at this template, so it is inserted
                            // with masterTaskId equal to its own id; for example, template 42
                            // becomes a master task with masterTaskId 42.
                            if (!foundTask) {
                                masterTask.setMasterTaskId(masterTask.getId());
                                masterTaskDao.insertNewMasterTask(context, masterTask);
                                if (!addCategories) {
                                    addCategories = true;
                                }
                            }
                        }
                    }
                }
            }

            // Category ids are filled in only when this call inserted at least one master task; a
            // rebuild that inserted none skips the category pass.
            if (addCategories) {
                addCategoryIdsToTasks(context);
            }
        }
    }
}
