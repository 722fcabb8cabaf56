package com.zaltevik.runmylife.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import java.util.List;

public class StartupService extends IntentService {

	public final CategoryDaoImpl categoryDao = new CategoryDaoImpl();
	public final MasterTaskSetupServiceImpl masterTaskSetupService = new MasterTaskSetupServiceImpl();
	public final CategoryServiceImpl categoryService = new CategoryServiceImpl();

	public boolean shouldRun = false;
	public StartupService service;

	public StartupService() {
		super("StartupService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public final void refreshCategoryCounts(boolean forceRefresh) {
		final String todaysDate = new UtilDateService().getCurrentDate();
		final String refreshDate = UtilPreferenceService.getStringPreferences(service, "prefs_refresh_date", null);
		//If the refresh date is not set, OR does exist, but isn't today's date, or we should run once, then we rebuild all category counts and usage.
		if ((refreshDate == null) || (!todaysDate.equals(refreshDate)) || forceRefresh) {
			List<Category> categories = categoryService.getCategories(service, null, null);
			for (Category category : categories) {
				categoryService.updateCategoryTaskCountsAndUsage(service, category.getId(), category);
			}
			UtilPreferenceService.setStringPreferences(service, "prefs_refresh_date", todaysDate);
		}
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		try {
			service = this;

			Bundle b = intent.getExtras();
			if (b != null) {
				shouldRun = b.getBoolean("runIt");
			}

			if (UtilPreferenceService.getBooleanPreferences(this, "CATEGORY", true)) {
				categoryDao.insertInitialCategories(this);
				UtilPreferenceService.setBooleanPreferences(this, "CATEGORY", false);
			}
			if ((UtilPreferenceService.getBooleanPreferences(service, "prefs_missing_categories", true)) && UtilPreferenceService.hasPremiumFeatures(service)) {
				categoryService.upgradeCategories(service);
			}
			if (UtilPreferenceService.getBooleanPreferences(service, "MASTER_LIST", true)) {
				masterTaskSetupService.initialiseMasterList(service);
				masterTaskSetupService.addCategoryIdsToTasks(service);
				UtilPreferenceService.setBooleanPreferences(service, "MASTER_LIST", false);
			}

			refreshCategoryCounts(shouldRun);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

}
