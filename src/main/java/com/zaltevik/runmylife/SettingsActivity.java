/*
 * Hosts SettingsFragment in a plain container and carries out its backup and restore requests
 * through BackupRestoreCallbacks. backup broadcasts an explicit intent to BackupReceiver and shows
 * an indefinite snackbar. backupFinishedListener is registered for the finished-backup local
 * broadcast only between onResume and onPause. showBackupResult turns a BackupCounts result into a
 * snackbar message, and restore runs RestoreBackupTask. A view model, created once by setUpModel,
 * reports whether premium features are paid for or granted free.
 */
package com.zaltevik.runmylife;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.google.android.material.snackbar.Snackbar;
import com.zaltevik.runmylife.data.BackupCounts;
import com.zaltevik.runmylife.receiver.BackupReceiver;
import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.service.MasterTaskServiceImpl;
import com.zaltevik.runmylife.service.TaskHistoryServiceImpl;
import com.zaltevik.runmylife.ui.fragment.SettingsFragment;
import com.zaltevik.runmylife.ui.viewmodel.SettingsActivityViewModel;
import com.zaltevik.runmylife.util.UpdateDeleteService;

import app.receivers.BackupFinishedListener;

import app.listeners.RestoreBackupTask;


import java.util.ArrayList;
import java.util.HashMap;

import app.callbacks.BackupRestoreCallbacks;

public class SettingsActivity extends AppCompatActivity implements BackupRestoreCallbacks {
	
	public SettingsActivity activity;
    public final UpdateDeleteService updateDeleteService = new UpdateDeleteService();
    public final CategoryServiceImpl categoryService = new CategoryServiceImpl();
	public final TaskServiceImpl taskService = new TaskServiceImpl();
	public final MasterTaskServiceImpl masterTaskService = new MasterTaskServiceImpl();
	public final TaskHistoryServiceImpl taskHistoryService = new TaskHistoryServiceImpl();
	/**
	 * Set once in onCreate to the container view; every snackbar on this screen anchors to it.
	 */
	public View snackBarView = null;

	public SettingsActivityViewModel viewModel;
    /**
     * Built with this activity and the value 4.
     */
    public final BackupFinishedListener backupFinishedListener = new BackupFinishedListener(this, 4);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		activity = this;
		// As in the other screens, the theme and task description are applied before
		// super.onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setTheme(MyApplication.themeId);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
				String appName = getResources().getString(R.string.app_name);
				MyApplication.loadThemeColours(activity);
				ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(appName, icon, MyApplication.primaryColour);
				setTaskDescription(taskDescription);
			}
		}
		super.onCreate(savedInstanceState);
        // Makes sure viewModel exists before the settings fragment is added.
        setUpModel();
		setContentView(R.layout.activity_container);
		if (snackBarView == null) snackBarView = findViewById(R.id.activity_container);
		// Adds the fragment only on a fresh start; after recreation the FragmentManager restores
		// it, and adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.activity_container, new SettingsFragment())
					.commit();
		}
	}

    public void setUpModel() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(SettingsActivityViewModel.class);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit slides out to the left while the next screen stays
        // still.
        overridePendingTransition(R.anim.no_change, R.anim.slide_out_left);
    }

	@Override
	public final void onPause() {
		super.onPause();
		// Unregisters the backup-finished receiver from the local broadcast manager.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(backupFinishedListener);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Registers the backup-finished receiver with the local broadcast manager.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter("com.zaltevik.runmylife.ACTION_FINISHED_BACKUP");
		manager.registerReceiver(backupFinishedListener, filter);
	}

    @Override
    public void backup() {
        sendBackupIntent("backup", true);
    }

    @Override
    public void restartActivity() {
        // Relaunches this screen with the same intent; finish plays the slide-out animation first.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void restore() {
        new RestoreBackupTask(this).execute(new Void[] {null, null, null});
    }

	public void startEditHolidays() {
		Intent intent = new Intent(this,HolidayActivity.class);
		startActivity(intent);
	}

    /**
     * Passes showSnackBar and fileName to the receiver as extras; an indefinite snackbar stays
     * until it is dismissed or another snackbar replaces it.
     */
    public final void sendBackupIntent(String filename, boolean showSnackBar) {
        Intent backupIntent = new Intent(activity, BackupReceiver.class);
        backupIntent.setAction("com.zaltevik.runmylife.ACTION_BACKUP_DATA");
		backupIntent.putExtra("showSnackBar", showSnackBar);
		backupIntent.putExtra("fileName", filename);
        sendBroadcast(backupIntent);
		if (showSnackBar) Snackbar.make(snackBarView, R.string.backup_start, Snackbar.LENGTH_INDEFINITE).show();
    }

	/**
	 * Lists categories, tasks and task history, in that order, then master tasks only when the
	 * user has paid. For example, 3, 10 and 25 give "<backup_finish> 3 <categories> 10 <tasks> 25
	 * <task_history_saved>". A null result shows backup_none, and a NullPointerException is only
	 * logged.
	 */
	public static void showBackupResult(final SettingsActivity activity, final BackupCounts result) {
		try {
			if (result != null) {
                int numTasks = result.getTaskCount();
                int numTaskHistory = result.getTaskHistoryCount();
                int numCategories = result.getCategoryCount();
                int numMasterTasks = 0;
                if (activity.viewModel.getUserPaidPremiumFeatures()) numMasterTasks = result.getMasterTaskCount();
                String message =  activity.getResources().getString(R.string.backup_finish) + " " + Integer.toString(numCategories)
                        + " " + activity.getResources().getString(R.string.categories) + " " + Integer.toString(numTasks)
                        + " " + activity.getResources().getString(R.string.tasks_lower_case) + " " + Integer.toString(numTaskHistory) +
                        " " + activity.getResources().getString(R.string.task_history_saved);
                if (activity.viewModel.getUserPaidPremiumFeatures()) {
                    message += " " + numMasterTasks + " " + activity.getResources().getString(R.string.master_task_saved);
                }
                Snackbar.make(activity.snackBarView, message, Snackbar.LENGTH_LONG).show();
            } else {
			    Snackbar.make(activity.snackBarView, R.string.backup_none, Snackbar.LENGTH_LONG).show();
            }
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

    public void showVideoAd() {
    }

    @Override
    public boolean checkIfUserPaidForPremiumFeatures() {
        boolean paidPremium = false;
        setUpModel();
        if (viewModel.getUserPaidPremiumFeatures()|
                viewModel.getUserFreePremiumFeatures())
            paidPremium = true;
        return paidPremium;
    }
}
