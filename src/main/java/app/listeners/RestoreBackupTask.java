/*
 * Restores categories, tasks, master tasks and task history from the backup named "backup" on a
 * worker thread, then reports how many of each came back. doInBackground first asks the settings
 * activity for a "beforeRestore" backup, then runs each restore step in a fixed order, showing a
 * Snackbar progress message before the steps and keeping the count each service returns in fields.
 * onPostExecute runs on the UI thread and reads those fields to build one summary Snackbar. All
 * services, the view model and the snackbar view are reached through the settings activity.
 */
package app.listeners;

import android.os.AsyncTask;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.SettingsActivity;
import com.zaltevik.runmylife.data.Backup;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.service.UpdateCategoryCountsAndUsageService;

import java.util.ArrayList;

import com.google.android.material.snackbar.Snackbar;

public final class RestoreBackupTask extends AsyncTask<Void, Void, Void> {
    private final SettingsActivity activity;
    /**
     * Each count starts at 0 and stays there for any step that did not run, so the summary can
     * always call toString on it.
     */
    private Integer categoryCount = 0;
    private Integer taskCount = 0;
    private Integer taskHistoryCount = 0;
    private Integer masterTaskCount = 0;
    /**
     * Set only when a restore step throws; counts from steps that finished before the throw are
     * kept and still shown.
     */
    private boolean restoreFailed = false;

    public RestoreBackupTask(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final Void doInBackground(Void... params) {
        Snackbar.make(activity.snackBarView, R.string.restore_start, Snackbar.LENGTH_INDEFINITE).show();
        activity.sendBackupIntent("beforeRestore", false);
        Backup backup = activity.updateDeleteService.restore("backup", activity.activity);
        // When restore returns null no step runs, and the summary shows the finish text with every
        // count at 0.
        if (backup != null) {
            ArrayList<Category> categories = (ArrayList) backup.getCategories();
            ArrayList<Task> tasks = (ArrayList) backup.getTasks();
            ArrayList<TaskHistory> taskHistories = (ArrayList) backup.getTaskHistories();
            ArrayList<MasterTask> masterTasks = (ArrayList) backup.getMasterTasks();
            try {
                Snackbar.make(activity.snackBarView, R.string.restore_start_category, Snackbar.LENGTH_INDEFINITE).show();
                this.categoryCount = activity.categoryService.restoreCategories(activity.activity, categories);
                Snackbar.make(activity.snackBarView, R.string.restore_start_task, Snackbar.LENGTH_INDEFINITE).show();
                this.taskCount = activity.taskService.restoreTasks(activity.activity, tasks);
                // Only the progress message depends on premium status, paid or free; the master
                // task restore below runs for every user.
                if (activity.viewModel.getUserPaidPremiumFeatures() || activity.viewModel.getUserFreePremiumFeatures()) {
                    Snackbar.make(activity.snackBarView, R.string.restore_start_master_task, Snackbar.LENGTH_INDEFINITE).show();
                }
                this.masterTaskCount = activity.masterTaskService.restoreTasks(activity.activity, masterTasks);
                // Category counts and usage are refreshed once categories, tasks and master tasks
                // are in, and before task history is restored.
                UpdateCategoryCountsAndUsageService.startActionAll(activity.activity);
                Snackbar.make(activity.snackBarView, R.string.restore_start_task_history, Snackbar.LENGTH_INDEFINITE).show();
                this.taskHistoryCount = activity.taskHistoryService.restoreTaskHistory(activity.activity, taskHistories);
            } catch (Exception error) {
                error.printStackTrace();
                this.restoreFailed = true;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void v) {
        try {
            // Example: "<restore_finish> 3 <categories>, 40 <tasks>, 120 <history>", with ", 5
            // <master list>" appended only for paid premium users. After a step threw,
            // <restore_failed> leads instead.
            String restoreResultText = "";
            restoreResultText = restoreResultText.concat(activity.getString(this.restoreFailed ? R.string.restore_failed : R.string.restore_finish));
            restoreResultText = restoreResultText.concat(" ");
            restoreResultText = restoreResultText.concat(this.categoryCount.toString());
            restoreResultText = restoreResultText.concat(" ");
            restoreResultText = restoreResultText.concat(activity.getString(R.string.categories));
            restoreResultText = restoreResultText.concat(", ");
            restoreResultText = restoreResultText.concat(this.taskCount.toString());
            restoreResultText = restoreResultText.concat(" ");
            restoreResultText = restoreResultText.concat(activity.getString(R.string.tasks_lower_case));
            restoreResultText = restoreResultText.concat(", ");
            restoreResultText = restoreResultText.concat(this.taskHistoryCount.toString());
            restoreResultText = restoreResultText.concat(" ");
            restoreResultText = restoreResultText.concat(activity.getString(R.string.task_history_restored));
            // The master list count joins the summary only for paid premium, while the progress
            // message in doInBackground also appears for free premium.
            if (activity.viewModel.getUserPaidPremiumFeatures()) {
                restoreResultText = restoreResultText.concat(", ");
                restoreResultText = restoreResultText.concat(this.masterTaskCount.toString());
                restoreResultText = restoreResultText.concat(" ");
                restoreResultText = restoreResultText.concat(activity.getString(R.string.master_list_restored));
            }
            Snackbar.make(activity.snackBarView, restoreResultText, Snackbar.LENGTH_LONG).show();
        } catch (NullPointerException | IllegalStateException error) {
            error.printStackTrace();
        }
    }
}
