package com.zaltevik.runmylife.ui.fragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltevik.runmylife.R;

import app.callbacks.TaskListUpdater;

/**
 * Test-only host for the task-list dialogs until MainActivity is in the build: it implements the
 * host interface they cast to and counts the refreshes they ask for.
 */
public class ListsHostActivity extends AppCompatActivity implements TaskListUpdater {
    public int updates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void updateTaskList() {
        updates++;
    }
}
