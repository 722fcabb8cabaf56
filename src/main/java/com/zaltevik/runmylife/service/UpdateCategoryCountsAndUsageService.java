package com.zaltevik.runmylife.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zaltevik.runmylife.data.Category;

import java.util.List;

public class UpdateCategoryCountsAndUsageService extends IntentService {

	public final CategoryServiceImpl categoryService = new CategoryServiceImpl();
	public final TaskServiceImpl taskService = new TaskServiceImpl();
	public final MasterTaskSetupServiceImpl masterTaskSetupService = new MasterTaskSetupServiceImpl();
	public UpdateCategoryCountsAndUsageService service;
	public static final String ACTION_UPDATE_ALL = "com.zaltevik.runmylife.service.action.UPDATE_ALL";
	public static final String ACTION_UPDATE_SINGLE = "com.zaltevik.runmylife.service.action.UPDATE_SINGLE";

	public static final String EXTRA_CATEGORY_ID = "com.zaltevik.runmylife.service.extra.CATEGORY_ID";


	public UpdateCategoryCountsAndUsageService() {
		super("UpdateCategoryCountsAndUsage");
	}

	/**
	 * Starts this service to update the counts and usage of all categories.
	 *
	 * @see IntentService
	 */
	public static void startActionAll(Context context) {
		Intent intent = new Intent(context, UpdateCategoryCountsAndUsageService.class);
		intent.setAction(ACTION_UPDATE_ALL);
		context.startService(intent);
	}

	/**
	 * Starts this service to update the counts and usage of a single category.
	 *
	 * @see IntentService
	 */
	public static void startActionSingle(Context context, int categoryId) {
		Intent intent = new Intent(context, UpdateCategoryCountsAndUsageService.class);
		intent.setAction(ACTION_UPDATE_SINGLE);
		intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
		context.startService(intent);
	}

	public final void updateCategoryCounts(Category category){
		final int categoryId = category.getId();
		category.setTaskCount(taskService.getCategoryTaskCount(service, categoryId, 0));
		category.setMasterTaskCount(masterTaskSetupService.getTaskCountByCategory(service, categoryId));
		category.setFinishedTaskCount(taskService.getCategoryTaskCount(service, categoryId, 1));

		categoryService.updateCategory(service, category, categoryId);
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		service = this;

		if (intent != null) {
			final String action = intent.getAction();

			if(ACTION_UPDATE_SINGLE.equals(action)) {
				int categoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, 0);
				if(categoryId > 0) {
					Category category = categoryService.getCategory(service, categoryId);
					if(category != null) {
						updateCategoryCounts(category);
					}
				}
				categoryService.updateCategoryUsage(service, categoryId);
			}
			else if(ACTION_UPDATE_ALL.equals(action)) {

				List<Category> categories = categoryService.getCategories(service, null, null);
				for (Category category : categories) {
					updateCategoryCounts(category);
				}

				categoryService.updateCategoryUsageAll(service);
			}
		}
	}
}
