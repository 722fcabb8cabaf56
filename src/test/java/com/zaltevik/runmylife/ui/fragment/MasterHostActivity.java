package com.zaltevik.runmylife.ui.fragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltevik.runmylife.R;

/**
 * Test-only host for the "add from master list" dialog until MainActivity is in the build: it
 * shows MasterTaskFragment as MainActivity.showMasterList does.
 */
public class MasterHostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    public void showMasterList() {
        MasterTaskFragment masterTaskFragment = MasterTaskFragment.newInstance();
        masterTaskFragment.setRetainInstance(true);
        masterTaskFragment.show(getSupportFragmentManager(), "master_task_Fragment");
    }
}
