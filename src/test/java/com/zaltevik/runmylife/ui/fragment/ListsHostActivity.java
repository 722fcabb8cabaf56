package com.zaltevik.runmylife.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Task;

import java.util.ArrayList;

import app.callbacks.TabletAware;
import app.callbacks.TaskListCallbacks;
import app.callbacks.TaskListHost;
import app.callbacks.TaskListUpdater;

/**
 * Test-only host for the task lists and their dialogs until MainActivity is in the build: it
 * implements the host interfaces they cast to, shows one list in its content view and records
 * what the lists ask of it.
 */
public class ListsHostActivity extends AppCompatActivity implements TaskListUpdater, TaskListCallbacks, TaskListHost, TabletAware {
    public int updates;
    public String shared;
    public int addTaskPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    /** The host's options menu holds the sort item, hidden until a day page shows it. */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        menu.add(0, R.id.action_sort_tasks, 0, "Sort").setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /** Shows the list the way the pager does: one page at a time, in the content view. */
    public <F extends Fragment> F show(F fragment) {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Override
    public void updateTaskList() {
        updates++;
    }

    @Override
    public void shareTasks(String text) {
        shared = text;
    }

    @Override
    public boolean isTablet() {
        return false;
    }

    @Override
    public boolean isTabletLandscape() {
        return false;
    }

    @Override
    public void addTaskPage() {
        addTaskPages++;
    }

    @Override
    public void editTask(Context context, Integer taskId) {
    }

    @Override
    public void hideSearchView() {
    }

    @Override
    public void lockDrawers() {
    }

    @Override
    public void unLockDrawers() {
    }

    @Override
    public void resetCategoryId(ArrayList<Task> tasks, ActionMode mode) {
    }

    @Override
    public void setNavDrawer(String name) {
    }

    @Override
    public void showHistory(Context context, Integer taskId) {
    }

    @Override
    public void showInterstitialAd() {
    }

    @Override
    public void showMasterList() {
    }

    @Override
    public void updateBackgroundColour(boolean removeFilter) {
    }
}
