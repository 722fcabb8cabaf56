/*
 * Shows the completion history of one task. On create the activity loads the task with its
 * category and fills a header with the name, a coloured category code and a summary message, then
 * shows the history list fragment. Editing an entry either pushes an edit fragment or opens a date
 * picker dialog. Deletes and edits go to the history service; the task service then recomputes the
 * task's last date and average time, and the header is refreshed. The summary is built from three
 * cached message parts that are rebuilt only when null, so callers clear them before calling
 * updateMessages; the parts are saved and restored across recreation.
 */
package com.zaltevik.runmylife;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import androidx.core.content.ContextCompat;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.service.TaskCategoryServiceImpl;
import com.zaltevik.runmylife.service.TaskHistoryServiceImpl;
import com.zaltevik.runmylife.ui.fragment.DatePickerHistoryFragment;
import com.zaltevik.runmylife.ui.fragment.EditTaskHistoryFragment;
import com.zaltevik.runmylife.ui.fragment.TaskHistoryListFragment;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import databinding.TaskHistoryHeaderBinding;

import app.taskui.HistoryActionListener;

import java.util.Calendar;

import app.callbacks.CompletionCallbacks;
import app.callbacks.TaskHistoryCallbacks;
import app.callbacks.TaskHistoryActions;

/**
 * Implements callback interfaces whose overridden methods below bring deletes, edits, picked dates
 * and average-day counts back into this activity.
 */
public class TaskHistoryListActivity extends AppCompatActivity implements
                                                             HistoryActionListener,
                                                             CompletionCallbacks,
                                                             TaskHistoryActions,
                                                             TaskHistoryCallbacks {

  public final TaskCategoryServiceImpl categoryService = new TaskCategoryServiceImpl();

  public final TaskServiceImpl taskService = new TaskServiceImpl();

  public final TaskHistoryServiceImpl taskHistoryService = new TaskHistoryServiceImpl();

  public TaskHistoryListFragment historyFragment;

  public FragmentManager fragmentManager;

  public String fragmentTag;

  /**
   * Set to this in onCreate and passed as the Context to every service call, so it is null before
   * onCreate runs.
   */
  public TaskHistoryListActivity activityContext;

  public Task task;

  /**
   * Stays -1 when the intent has no extras; getInt returns 0 for a missing key.
   */
  public Integer taskId = -1;

  /**
   * Replaced in onCreate by the task's own history task id; history counts, deletes and average
   * times are keyed on it rather than on taskId.
   */
  public Integer historyTaskId = -1;

  /**
   * Loaded in onResume, lowered by one for each deleted completed entry and zeroed by delete-all;
   * at least 2 is needed before the average line is shown.
   */
  public Integer completedCount = 0;

  public boolean fromMainScreen = true;

  /**
   * -1 means no average is known, so updateMessages leaves out the average line.
   */
  public Integer averageDaysCompletion = -1;

  /**
   * Cached header parts: null means the part is rebuilt on the next updateMessages call.
   */
  public String messageCompleted = null;

  public String messageDue = null;

  public String messageActual = null;

  /**
   * Read from the prefs_timings preference with a default of true; editTaskHistory uses it to
   * choose between the edit fragment and the date picker.
   */
  public boolean showTimings = false;

  public TaskHistoryHeaderBinding binding;

  public final void showFragment(Fragment fragment, boolean slide) {

    /*
     Pop the fragment shown above the list, if any
     */
    if (fragmentManager.getBackStackEntryCount() > 1) {
      // More than one entry means a fragment sits above the list; popping it keeps the stack at
      // the list plus at most one fragment.
      fragmentManager.popBackStack();
    }

    FragmentTransaction transaction = fragmentManager.beginTransaction();

    if (slide) {
      // The slide animation is used when the list first opens; other fragments use the slow
      // horizontal transitions.
      transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.no_change, R.anim.no_change, R.anim.slide_out_down);
    } else {
      transaction.setCustomAnimations(R.anim.slide_in_right_super_slow, R.anim.slide_out_right_super_slow,
                                  R.anim.slide_in_left_super_slow, R.anim.slide_out_left_super_slow);
    }
    // Uses fragmentTag, so callers set it first; onSave and updateCompletionDate later find the
    // edit fragment by the tag "editTaskHistoryFragment".
    transaction.replace(R.id.fragment_container, fragment, fragmentTag);
    transaction.addToBackStack(fragmentTag);
    transaction.commit();
  }

  /**
   * Removes every history row for historyTaskId, then recomputes the task's last date (passing
   * false, where a single delete passes true) and its average time.
   */
  @Override
  public void deleteAllTaskHistory() {

    taskHistoryService.deleteTasksHistoryByHistoryTaskId(this.activityContext, historyTaskId);

    Task updatedTask = this.taskService.updateLastDateFromHistory(this.activityContext, taskId,
                                      this.historyTaskId, false);

    this.taskService.updateAverageTime(this.activityContext, historyTaskId);

    /*
     Set the average time to 0
     */
    if (updatedTask.getRepeatNumber().equals(0) && updatedTask.isFinished()) {
      updatedTask.setAverageTimeSeconds(0);
      taskService.updateTask(this.activityContext, updatedTask);
    }

    // The header drops back to zero completions; messageDue is kept because the repeat rule has
    // not changed.
    completedCount = 0;
    messageCompleted = null;
    messageActual = null;
    updateMessages();
  }

  @Override
  public void deleteTaskHistory(Integer historyId, String scheduledOrCompleted, int taskId) {

    taskHistoryService.deleteTaskHistory(this.activityContext, historyId);

    // Uses the taskId parameter, which shadows the field of the same name.
    Task updatedTask = this.taskService.updateLastDateFromHistory(this.activityContext, taskId, this.historyTaskId, true);

    this.taskService.updateAverageTime(this.activityContext, historyTaskId);

    // For a finished one-off task, the task is reloaded after the average time update and saved
    // again.
    if (updatedTask != null && updatedTask.getRepeatNumber().equals(0) && updatedTask.isFinished()) {

      /*
       Reload the task and save it
       */
      Task reloadedTask = this.taskService.getTask(this.activityContext, taskId);
      this.taskService.updateTask(this.activityContext, reloadedTask);
    }

    /*
     Update the counts for the top message
     */
    if (scheduledOrCompleted.equals("C")) {
      // Only entries marked "C" count as completions, so deleting any other kind leaves the count
      // unchanged.
      completedCount = completedCount - 1;
    }

    messageCompleted = null;
    messageActual = null;
    updateMessages();

    if (fragmentManager == null) {
      fragmentManager = getSupportFragmentManager();
    }

    /*
     Back to the main tasks in the history fragment
     */
    if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
      // Returns to the list if a fragment is shown above it; the save button belongs to that
      // fragment and is hidden with it.
      fragmentManager.popBackStack();
    }

    if (binding != null) {
      binding.saveButton.setVisibility(View.GONE);
    }
  }

  /**
   * Needs both binding and task to be set; onCreate calls it only when the task has a name.
   */
  public final void bindTaskHeader() {

    binding.taskName.setText(task.getName());

    // Display the category and color in the circle shape
    Category category = task.getCategory();
    if (category != null) {
      GradientDrawable bgShape = (GradientDrawable) binding.categoryCode.getBackground();
      String hexCode = category.getColourHexCode();
      Integer hexCodeInt = null;
      try {
        // parseColor throws for an unknown format, and for null input; either way hexCodeInt stays
        // null and the shape keeps its current colour.
        hexCodeInt = Color.parseColor(hexCode);
      } catch (NullPointerException | IllegalArgumentException e) {
        e.printStackTrace();
      }

      if (hexCode != null) {
        try {
          // A white or fully transparent background gets primary text colour and any other colour
          // gets white text. The match is exact, so "#FFFFFFFF" written in upper case takes the
          // white branch.
          if (hexCode.equals("#ffffffff") || hexCode.equals("#00000000")) {
            binding.categoryCode.setTextColor(ContextCompat.getColor(activityContext,
                                                              R.color.primary_text));
          } else {
            binding.categoryCode.setTextColor(ContextCompat.getColor(activityContext, R.color.white));
          }
        } catch (IllegalArgumentException | NullPointerException e) {
          e.printStackTrace();
        }
      }

      if (hexCodeInt != null) {
        bgShape.setColor(hexCodeInt);
      }

      String code = category.getCode();
      if (code != null) {
        binding.categoryCode.setText(code);
      }
    }
  }

  @Override
  public void editTaskHistory(TaskHistory taskHistory) {

    if (showTimings) {
      // The tag is set before showFragment so replace and addToBackStack use it, and onSave can
      // find the fragment.
      fragmentTag = "editTaskHistoryFragment";

      showFragment(EditTaskHistoryFragment.newInstance(taskHistory), false);

      // show save button
      showFloatingActionButton();
    } else {
      // Completed date is stored as yyyy-MM-dd
      String completedDateSaving = taskHistory.getCompletedDateSaving();
      // Characters 0–3 hold the year, 5–6 the month and 8–9 the day. The month is lowered by one
      // because Calendar months start at 0, so "01" becomes 0.
      int year = Integer.valueOf(completedDateSaving.substring(0, 4));
      int month = Integer.valueOf(completedDateSaving.substring(5, 7)) - 1;
      int day = Integer.valueOf(completedDateSaving.substring(8, 10));

      Integer historyId = taskHistory.getId();
      // Overwrites the taskId field with the task id of the entry being edited.
      taskId = taskHistory.getTaskId();
      int timeSeconds = taskHistory.getTimeSeconds();
      String note = taskHistory.getNote();

      DatePickerHistoryFragment.newInstance(year, month, day, historyId,
                                                                                     taskId, historyTaskId,
                                                                                     timeSeconds, note, true)
                               .show(getSupportFragmentManager(), "datePicker");
    }
  }

  /**
   * Builds the header message from the number of completions, the repeat frequency and the
   * average number of days between completions.
   */
  public final void updateMessages() {

    // With no task loaded nothing is built, and the header text is left as it was.
    if (task != null) {

      // Set completion message
      if (messageCompleted == null) {
        // Exactly one completion uses the singular string. Any other count, 0 included, fills the
        // "xx" placeholder, so 0 shows the plural string with "0".
        if (completedCount.equals(1)) {
          messageCompleted = getString(R.string.task_completed_once);
        } else {
          messageCompleted = getString(R.string.task_completed_multiple)
                                                   .replace("xx", completedCount.toString());
        }
      }

      // Set repeat frequency message
      if (messageDue == null && task != null) {
        // The repeat text has the word from R.string.repeat removed and is trimmed; if what is
        // left equals the no-repeat text, messageDue stays null and no frequency line is shown.
        String repeatText = task.getRepeatText()
                                        .replace(getString(R.string.repeat), "")
                                        .trim();
        String noRepeatText = activityContext.getString(R.string.no_repeat_text);

        if (repeatText != null && !repeatText.equals(noRepeatText)) {
          // Each extra part starts with a newline, so it shows as its own line under the
          // completion count.
          messageDue = "\n";

          Integer repeatNumber = task.getRepeatNumber();
          String repeatFrequency = task.getRepeatFrequency();
          // D, W, M and Y choose daily, weekly, monthly or yearly; any other code leaves
          // messageDue as just the newline.
          if (repeatNumber == 1) {
            switch (repeatFrequency) {
              case "D":
                messageDue = messageDue.concat(getString(R.string.task_completed_daily));
                break;
              case "W":
                messageDue = messageDue.concat(getString(R.string.task_completed_weekly));
                break;
              case "M":
                messageDue = messageDue.concat(getString(R.string.task_completed_monthly));
                break;
              case "Y":
                messageDue = messageDue.concat(getString(R.string.task_completed_yearly));
                break;
            }
          } else {
            switch (repeatFrequency) {
              case "D":
                messageDue = messageDue.concat(getString(R.string.task_completed_days));
                break;
              case "W":
                messageDue = messageDue.concat(getString(R.string.task_completed_weeks));
                break;
              case "M":
                messageDue = messageDue.concat(getString(R.string.task_completed_months));
                break;
              case "Y":
                messageDue = messageDue.concat(getString(R.string.task_completed_years));
                break;
            }

            // For example, repeatNumber 3 with "W" gives the weeks string with "xx" replaced by
            // "3".
            messageDue = messageDue.replace("xx", repeatNumber.toString());
          }
        }
      }

      // Set actual message
      if (completedCount >= 2 && messageActual == null) {
        if (averageDaysCompletion != -1) {
          messageActual = "\n";
          // An average of 1 day uses the daily string; otherwise, for example, 5 puts "5" in place
          // of "xx".
          if (averageDaysCompletion == 1) {
            messageActual =
                                messageActual.concat(getString(R.string.task_complete_daily));
          } else {
            messageActual = messageActual.concat(getString(R.string.task_complete_multiple));
            messageActual = messageActual.replace("xx", averageDaysCompletion.toString());
          }
        }
      }

      // The parts are joined in a fixed order: completions, then frequency, then average.
      String message = messageCompleted;

      if (message != null && messageDue != null) {
        message = message.concat(messageDue);
      }

      if (message != null && messageActual != null) {
        message = message.concat(messageActual);
      }

      binding.messages.setText(message);
    }
  }

  @Override
  public void finish() {

    // The exit animation is set after super.finish: slide down when opened from the main screen,
    // slide left otherwise.
    super.finish();

    if (fromMainScreen) {
      overridePendingTransition(R.anim.no_change, R.anim.slide_out_down);
    } else {
      overridePendingTransition(R.anim.no_change, R.anim.slide_out_left);
    }
  }

  @Override
  public void getAverageDaysCompletion(int days) {

    // messageActual is cleared so the line is rebuilt with the new average.
    averageDaysCompletion = days;
    messageActual = null;
    updateMessages();

  }

  @Override
  public void onBackPressed() {

    // A fragment above the list is popped first; only when the list alone remains does back close
    // the activity.
    if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
      fragmentManager.popBackStack();
      if (binding != null) {
        binding.saveButton.setVisibility(View.GONE);
      }
    } else {
      finish();
    }

  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {

    activityContext = this;

    // The theme is set before super.onCreate so it applies to the inflated views; the task
    // description sets the title, icon and colour shown in the recent apps screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        setTheme(MyApplication.themeId);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        String title = this.getString(R.string.app_name);
        MyApplication.loadThemeColours(activityContext);
        int colorPrimary = MyApplication.primaryColour;

        ActivityManager.TaskDescription taskDescription =
                new ActivityManager.TaskDescription(title, icon, colorPrimary);
        this.setTaskDescription(taskDescription);
      }
    }

    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_task_history);

    showTimings = UtilPreferenceService.getBooleanDefaultPreferences(activityContext,
                                                                                 "prefs_timings", true);

    fragmentManager = getSupportFragmentManager();

    try {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        // With no "main" extra, getBoolean returns false, so the activity exits with the
        // slide-left animation.
        taskId = extras.getInt("task_id");
        fromMainScreen = extras.getBoolean("main");
      }

      /*
       Bind the header
       */
      binding = new TaskHistoryHeaderBinding(this);

      if (taskId != null) {

        // Get the task details including the category
        task = categoryService.getTaskAndCategory(this.activityContext, taskId);
        historyTaskId = task.getHistoryTaskId();

        /*
         Create fragment
         */
        historyFragment = TaskHistoryListFragment.newInstance(taskId, historyTaskId);
      }
      if (task != null && task.getName() != null) {

        /*
         Bind the header
         */
        bindTaskHeader();
      }

      /*
       Show the task history list fragment
       */
      if (savedInstanceState == null) {
        // Done only on first creation; after recreation the fragment manager restores its own back
        // stack, and adding the list again would stack a second copy.
        fragmentTag = "taskHistoryListFragment";
        showFragment(historyFragment, true); // slide
      } else {
        // After a restore the list shown is the one the fragment manager brought back.
        historyFragment = (TaskHistoryListFragment) fragmentManager.findFragmentByTag("taskHistoryListFragment");
      }

    } catch (NullPointerException e) {
      e.printStackTrace();
    }

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      // The up arrow behaves exactly like the back button.
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public final void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    if (savedInstanceState != null) {

      // This runs before onResume, which clears messageCompleted and messageActual again, so only
      // the tag, messageDue and the average remain in effect.
      fragmentTag = savedInstanceState.getString("tag");

      averageDaysCompletion = savedInstanceState.getInt("averageDaysCompletion");
      messageCompleted = savedInstanceState.getString("messageCompleted");
      messageDue = savedInstanceState.getString("messageDue");
      messageActual = savedInstanceState.getString("messageActual");

    }
  }

  @Override
  public final void onResume() {
    super.onResume();

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setElevation(0);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // onCreate normally creates the binding; this covers the case where onCreate's try block
    // failed before doing so.
    if (binding == null) {
      binding = new TaskHistoryHeaderBinding(this);
    }

    /*
     Number completed
     */
    try {
      // The count is read again on every resume, so changes made elsewhere show up in the header.
      completedCount = taskHistoryService.getTaskHistoriesCompletedCount(this.activityContext,
                                                                                     historyTaskId);
    } catch (NullPointerException e) {
      completedCount = 0;
      e.printStackTrace();
    }
    // Both are cleared so updateMessages rebuilds them with the fresh count and current average.
    messageCompleted = null;
    messageActual = null;

    updateMessages();

    taskService.updateAverageTime(this.activityContext, historyTaskId);
  }

  /**
   * Sends the save press to the edit fragment found by its tag; nothing happens when no edit
   * fragment is shown.
   */
  public void onSave(View v) {
    if (fragmentManager == null) {
      fragmentManager = getSupportFragmentManager();
    }

    if (fragmentManager != null) {
      EditTaskHistoryFragment fragment = (EditTaskHistoryFragment) fragmentManager
                                                                               .findFragmentByTag("editTaskHistoryFragment");
      if (fragment != null) {
        fragment.onSave();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {

    // Saves the current fragment tag, the average and the cached message parts so the header can
    // be restored after recreation.
    savedInstanceState.putString("tag", fragmentTag);

    savedInstanceState.putInt("averageDaysCompletion", averageDaysCompletion);
    savedInstanceState.putString("messageCompleted", messageCompleted);
    savedInstanceState.putString("messageDue", messageDue);
    savedInstanceState.putString("messageActual", messageActual);

    super.onSaveInstanceState(savedInstanceState);

  }

  @Override
  public void showFloatingActionButton() {

    // show save button
    if (binding != null && binding.saveButton != null) {
      binding.saveButton.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Passes the date picked in the dialog on to the edit fragment, if one is shown.
   */
  @Override
  public void updateCompletionDate(String dateToDisplay, Calendar calendar) {

    if (fragmentManager == null) {
      fragmentManager = getSupportFragmentManager();
    }

    if (fragmentManager != null) {
      EditTaskHistoryFragment fragment = (EditTaskHistoryFragment) fragmentManager
                                                                               .findFragmentByTag("editTaskHistoryFragment");
      if (fragment != null) {
        fragment.updateCompletionDate(dateToDisplay, calendar);
      }
    }

  }

  @Override
  public void updateTaskHistory(TaskHistory taskHistory) {

    // Saves the entry, runs the helper, then refreshes the list. historyFragment is set in
    // onCreate.
    int taskHistoryId = taskHistory.getId();

    taskHistoryService.updateTaskHistory(this.activityContext, taskHistory, taskHistoryId);

    // Passes true, as the single-entry delete does, so the task's last date follows the edited
    // entry.
    taskService.updateLastDateFromHistory(this.activityContext, taskHistory.getTaskId(),
                                 this.historyTaskId, true);

    // Refreshes the list so the edited entry is shown with its new values.
    historyFragment.updateTaskHistory();

  }
}
