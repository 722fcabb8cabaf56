/*
 * Robolectric tests of backup and restore started from the settings screen. The first seeds
 * categories, a task, its history and a master task through the DAOs, clicks backup, runs the
 * started BackupService inline and checks the file, the preference summary and the snackbar
 * counts; it then changes the data and restores, checking that the restored rows still point at
 * each other. The second writes a backup file by hand whose category cannot be stored and checks
 * that the restore reports the error and stores no task. Restore runs on an AsyncTask whose
 * executor is replaced so it completes before the snackbar is read.
 */
package com.zaltevik.runmylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.dao.MasterTaskDaoImpl;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.dao.TaskHistoryDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.service.BackupService;
import com.zaltevik.runmylife.ui.fragment.SettingsFragment;
import com.zaltevik.runmylife.util.UpdateDeleteService;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {
    /**
     * The Robolectric application; the DAOs, preferences and permissions all go through it.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper so a posted snackbar is shown, then reads its text view; if no
     * snackbar is showing the lookup returns null and the read throws.
     */
    private static String snackbarText(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void backupNowWritesTheFileAndRestoreBringsBackTheLinkedData() throws Exception {
        // Clears the factory's cached instance by reflection so view models are built for this
        // test's application.
        Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Storage permissions are granted up front so the backup and restore steps do not stop to
        // ask for them.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The paid flag is set because the backup preference is disabled for an unpaid user.
        UtilPreferenceService.setBooleanPreferences(context, UtilPreferenceService.PREMIUM_FEATURES, true);
        CategoryDaoImpl categoryDao = new CategoryDaoImpl();
        TaskDaoImpl taskDao = new TaskDaoImpl();
        TaskHistoryDaoImpl historyDao = new TaskHistoryDaoImpl();
        MasterTaskDaoImpl masterDao = new MasterTaskDaoImpl();
        // The spare category is unused by any row, yet it still counts towards the "2 categories"
        // in the message.
        categoryDao.insertNewCategory(context, new Category("Spare", "#00ff00", "SPA", 0));
        // parseId takes the row id from the returned Uri; the task and master task are linked to
        // it.
        int home = (int) ContentUris.parseId(categoryDao.insertNewCategory(context, new Category("Home", "#ff0000", "HOM", 1)));
        int bins = (int) ContentUris.parseId(taskDao.insertNewTask(context, new Task(null, "Bins", "2025-03-03", "2025-03-10",
                "2025-03-03", 1, "W", "", "S", home, 0, 0, 0, null, null, "", "", null, null)));
        // The history record's two ids both come from the inserted task.
        new com.zaltevik.runmylife.service.TaskHistoryServiceImpl().insertNewTaskHistory(context,
                new TaskHistory(bins, bins, "2025-03-03", TaskHistory.TASK_HISTORY_TYPE_COMPLETED, context));
        masterDao.insertNewMasterTask(context, new MasterTask("Clean car", 1, "M", "Home", home));

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);
        // The click only starts BackupService; the test takes the recorded intent and runs
        // handleIntent on its own thread so the file exists before it is checked.
        settings.findPreference("prefs_action_backup").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent backup = shadowOf(context).getNextStartedService();
        assertEquals(BackupService.class.getName(), backup.getComponent().getClassName());
        Robolectric.buildIntentService(BackupService.class, backup).handleIntent();
        File file = new UpdateDeleteService().getBackupFile(context, "backup");
        assertTrue(file.exists());
        // After the backup the preference's summary shows the path of the written file.
        assertEquals(file.getPath(), settings.findPreference("prefs_backup").getSummary().toString());
        // Counts trace to the seed: Spare and Home make 2 categories, with 1 task, 1 history
        // record and 1 master task.
        assertEquals("Backed up: 2 categories 1 tasks 1 history records 1 master list tasks", snackbarText(activity));

        // The data changes after the backup: the category goes, the task and its history too.
        historyDao.deleteAllTaskHistoryRecords(context);
        taskDao.deleteAllTasks(context);
        categoryDao.deleteAllCategories(context);
        categoryDao.insertNewCategory(context, new Category("New", "#0000ff", "NEW", 0));

        // Running AsyncTask work inline makes the restore finish inside performClick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        settings.findPreference("prefs_action_restore").performClick();
        assertEquals("Restored: 2 categories, 1 tasks, 1 history records, 1 master list tasks", snackbarText(activity));

        // Home is looked up by name; if the restore did not bring it back, restored stays null and
        // the next assertion throws.
        Category restored = null;
        for (Category category : categoryDao.getCategories(context)) {
            if ("Home".equals(category.getName())) restored = category;
        }
        Task task = taskDao.getTasks(context, "task_name = ?", new String[]{"Bins"}, null, false).get(0);
        // The restored task must point at the restored Home row, so the link is checked by id
        // rather than by name.
        assertEquals(restored.getId().intValue(), task.getCategoryId());
        TaskHistory history = historyDao.getTaskHistories(context).get(0);
        // The history record must reference the restored task's id.
        assertEquals(task.getId(), history.getTaskId());
        MasterTask master = masterDao.getMasterTasks(context, null, null).get(0);
        assertEquals("Clean car", master.getName());
        // The master task, never deleted, must also end up linked to the restored Home row.
        assertEquals(restored.getId().intValue(), (int) master.getCategoryId());
    }

    @Test
    public void aRestoreStepThatFailsIsReportedAndStopsTheRest() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The hand-made file goes where the backup would be written; mkdirs makes sure the folder
        // exists so the write succeeds.
        File file = new UpdateDeleteService().getBackupFile(context, "backup");
        file.getParentFile().mkdirs();
        // A category without a name can't be stored, so the category step fails.
        java.nio.file.Files.write(file.toPath(), ("{\"categories\":[{\"code\":\"HOM\"}],\"tasks\":[{\"name\":\"Bins\","
                + "\"startDate\":\"2025-03-03\",\"nextDateSaving\":\"2025-03-10\",\"repeatNumber\":1,\"repeatFrequency\":\"W\","
                + "\"repeatText\":\"\",\"repeatType\":\"S\"}]}").getBytes());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        settings.findPreference("prefs_action_restore").performClick();
        // Because the category step fails first, the message reports zero for every step and has
        // no master list part.
        assertEquals("Restore stopped by an error. Restored: 0 categories, 0 tasks, 0 history records", snackbarText(activity));
        // No task is stored even though the file lists one, which shows the later steps were not
        // run.
        assertTrue(new TaskDaoImpl().getTasks(context, null, null, null, false).isEmpty());
    }
}
