package com.zaltevik.runmylife.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zaltevik.runmylife.data.Backup;
import com.zaltevik.runmylife.data.BackupCounts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Writes the data of the database to a backup file, as JSON, and reads it back. The files are
 * <fileName>.rml in the RunMyLife folder of the app's external files directory.
 */
public class UpdateDeleteService {

    public File getBackupFile(Context context, String fileName) {
        return new File(context.getExternalFilesDir("RunMyLife"), fileName + ".rml");
    }

    /**
     * Backs up categories, tasks, task history and the master list.
     *
     * @return the counts written, or null when nothing was written
     */
    public BackupCounts backup(Context context, String fileName) {
        Backup backup = new Backup(context, true);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(getBackupFile(context, fileName)), StandardCharsets.UTF_8)) {
            new Gson().toJson(backup, writer);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return new BackupCounts(size(backup.getCategories()), size(backup.getTasks()),
                size(backup.getTaskHistories()), size(backup.getMasterTasks()));
    }

    /**
     * @return the backup read from the file, or null when there is none to read
     */
    public Backup restore(String fileName, Context context) {
        File file = getBackupFile(context, fileName);
        if (!file.exists()) return null;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Backup.class);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int size(Collection<?> items) {
        return items == null ? 0 : items.size();
    }
}
