package com.zaltevik.runmylife;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zaltevik.runmylife.ui.fragment.FinishedListFragment;

import app.callbacks.HistoryCallbacks;

/**
 * Hosts the list of finished (archived) tasks, opened from the drawer's "Finished" entry. The
 * list's search box sits in this screen's options menu, and a task's history opens in
 * TaskHistoryListActivity.
 */
public class FinishedActivity extends AppCompatActivity implements HistoryCallbacks {

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // The theme is set before super.onCreate so it applies to the inflated layout.
    setTheme(MyApplication.themeId);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_finished);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
                                 .add(R.id.fragment_container, FinishedListFragment.newInstance())
                                 .commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Opens the history without the "main" extra, so the history screen leaves by sliding left.
   */
  @Override
  public void showHistory(Context context, Integer taskId) {
    Intent intent = new Intent(context, TaskHistoryListActivity.class);
    intent.putExtra("task_id", taskId);
    context.startActivity(intent);
    overridePendingTransition(R.anim.slide_in_left, R.anim.no_change);
  }
}
