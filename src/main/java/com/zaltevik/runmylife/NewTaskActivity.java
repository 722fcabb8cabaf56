/*
 * Runs the form for creating a new task or editing a stored one, keeping each choice both in
 * fields of the activity and in the widgets held by TaskFormViews. onCreate fills the repeat
 * spinner and today's date, then either starts a blank task dated today or calls loadTask to copy
 * a stored task, and any stored copies that share its history id, into the form. Pickers, buttons
 * and callbacks change the shared state through setCategory, checkDay, setMorning and the other
 * setters, and updateRepeatText and updateTimesOfDayText redraw the summaries from it. onSave
 * reads that state back and then inserts one task, updates one task, or builds one copy per
 * selected day and time. For several copies it updates the stored copies in place or hands
 * pendingTasks to SaveTasksTask. Most methods read views, so it must exist first; loadTask,
 * setTodayAsStartDate and onResume each create it when it is null.
 */
package com.zaltevik.runmylife;

import androidx.core.content.ContextCompat;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.provider.WidgetProvider;
import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.service.TaskHistoryServiceImpl;
import com.zaltevik.runmylife.ui.fragment.CategoryFragment;
import com.zaltevik.runmylife.ui.fragment.DatePickerFragment;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;
import com.zaltevik.runmylife.util.UtilStaticService;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.listeners.DialogCancelListener;
import app.listeners.SaveTasksTask;
import app.listeners.TaskDeleteDialogListener;
import app.listeners.TaskDialogClickListener;
import app.listeners.TaskFormViews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.callbacks.FragmentInteractionListener;
import app.callbacks.TaskEditCallbacks;

/**
 * Activity to add or edit a task
 */
public class NewTaskActivity extends AppCompatActivity implements
        FragmentInteractionListener, TaskEditCallbacks {

    /**
     * Each service is created once per activity, and every call passes the activity as its
     * context.
     */
    public final TaskServiceImpl taskService = new TaskServiceImpl();
    public final UtilDateService dateService = new UtilDateService();
    public final CategoryServiceImpl categoryService = new CategoryServiceImpl();
    public final TaskHistoryServiceImpl taskHistoryService = new TaskHistoryServiceImpl();

    /**
     * Splits on commas and parses each piece, logging and skipping any piece that is not a plain
     * integer. For "2,6" the result is [2, 6]. For "2, 6" the piece " 6" fails to parse because of
     * the space, so the result is [2]. An empty string splits into one empty piece that also
     * fails, so the result is an empty list.
     */
    public static ArrayList<Integer> parseIdList(String commaSeparated) {

        List<String> selectedIdText = new ArrayList<>(
                Arrays.asList(commaSeparated.split(",")));
        ArrayList<Integer> selectedIds = new ArrayList<>();
        for (String id : selectedIdText) {
            try {
                selectedIds.add(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return selectedIds;
    }

    /**
     * A value of -1 means a new task. onCreate replaces it with the "task_id" extra when the
     * intent carries extras, and the menu, onSave and onPrepareOptionsMenu all branch on it.
     */
    public int taskId = -1;
    /**
     * Set to this instance at the start of onCreate and used as the Context for service,
     * preference and dialog calls.
     */
    public NewTaskActivity activity;
    /**
     * Held in the saving format, as returned by getCurrentDate or getNextDateSaving, and turned
     * into display text only when it is written to dateValue. Null means that no date is chosen.
     */
    public String startDate = null;
    /**
     * onSave overwrites this for each copy when it builds several. In setTodayAsStartDate it is
     * set only if it is still null.
     */
    public String originalStartDate = null;
    /**
     * Today in the saving format, built in onCreate. onSave uses it in place of a null startDate.
     */
    public String defaultStartDate = null;
    /**
     * The stored task read by loadTask. It stays null for a new task, so the finished and restore
     * actions do nothing then.
     */
    public Task task;
    public TaskFormViews views;
    /**
     * Stored tasks that share the loaded task's history id. These are fetched only when the task
     * has more than one time of day or more than one weekday; otherwise the list holds just the
     * loaded task. onSave compares its size with the number of copies it builds.
     */
    public final ArrayList<Task> historyTasks = new ArrayList<>();
    /**
     * Set only through setCategory. onSave and onSaveInstanceState read its id.
     */
    public Category category = null;
    /**
     * The value 1 turns on the weekday behaviour: a chosen or default date also ticks its weekday,
     * and updateRepeatText appends the list of days.
     */
    public int repeatMode = 0;
    public int previousRepeatMode = 0;
    /**
     * Each flag mirrors one weekday checkbox. checkDay only ever sets flags; loadTask is where
     * they are all cleared. onSave encodes them in Monday to Sunday order.
     */
    public boolean monday = false;
    public boolean tuesday = false;
    public boolean wednesday = false;
    public boolean thursday = false;
    public boolean friday = false;
    public boolean saturday = false;
    public boolean sunday = false;
    /**
     * The flags for the three times of day. onSave encodes them as "M", "A" and "E", and loadTask
     * decodes the same letters.
     */
    public boolean morning = false;
    public boolean afternoon = false;
    public boolean evening = false;
    /**
     * onSave refills this with one task per day and time pair before it starts SaveTasksTask with
     * this activity, or before it pairs the copies with historyTasks.
     */
    public final ArrayList<Task> pendingTasks = new ArrayList<>();
    /**
     * The date offered first by the picker. month is zero-based like Calendar.MONTH, so loadTask
     * subtracts one from the stored month.
     */
    public int year;
    public int month;
    public int dayOfMonth;
    /**
     * While false, editing a task stored as several copies keeps each copy's stored next date.
     */
    public boolean dateChanged = false;

    public NewTaskActivity() {
    }

    /**
     * Called from the layout and by loadTask with a null view. It blanks the date text and hides
     * the clear button. Because startDate becomes null, onSave then saves no next date, or today's
     * date if the task repeats.
     */
    public void clearDate(View view) {
        if (views != null) {
            if (views.dateValue != null) {
                views.dateValue.setText(null);
                if (views != null) {
                    if (views.dateCancel != null) {
                        views.dateCancel.setVisibility(View.GONE);
                    }
                }
            }
        }
        startDate = null;
    }

    /**
     * Shows the category picker. A category id that comes back through onFragmentInteraction is
     * applied by setCategory.
     */
    public void colorDialog(View view) {
        FragmentManager fm = getSupportFragmentManager();
        CategoryFragment categoryDialog = CategoryFragment.newInstance(true);
        categoryDialog.setRetainInstance(true);
        categoryDialog.show(fm, "category_fragment");
    }

    /**
     * The picker opens on year, month and dayOfMonth. onCreate sets these to today, and loadTask
     * sets them again to today when the task has no next date.
     */
    public void datePicker(View view) {
        DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(year, month,
                dayOfMonth);
        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * The slide-down exit animation replaces the default one. Back, home and both save paths all
     * close the screen through this method.
     */
    @Override
    public void finish() {

        super.finish();
        overridePendingTransition(R.anim.no_change, R.anim.slide_out_down);
    }

    /**
     * Copies the checkbox state into the loaded task's finished flag, then invalidates the menu so
     * that onPrepareOptionsMenu swaps the finished and restore items. The flag reaches storage
     * only when onSave runs.
     */
    public void finishedRestore(View view) {
        if (views.taskFinished.isChecked()) {
            if (task != null) {
                task.setFinished(true);
                views.taskFinished.setChecked(true);
                invalidateOptionsMenu();
            }
        } else {
            if (task != null) {
                task.setFinished(false);
                views.taskFinished.setChecked(false);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Returns 0 when the field shows the no-repeat text, the parsed number otherwise, and -1 when
     * the text is not a number, for example an empty field.
     */
    public final int getRepeatNumber() {

        int repeatNumber;
        if (views.noOfDays.getText().toString()
                .equals(getString(R.string.no_repeat_text))) {
            repeatNumber = 0;
        } else {
            try {
                repeatNumber = Integer.valueOf(views.noOfDays.getText().toString());
            } catch (NumberFormatException e) {
                repeatNumber = -1;
            }
        }
        return repeatNumber;
    }

    /**
     * Spinner positions follow the order of the units built in onCreate: 0 is day, 1 is week, 2 is
     * month and 3 is year. Any other position falls back to "D". loadTask maps the codes back to
     * positions.
     */
    public final String getRepeatFrequencyCode() {

        int position = (int) views.repeatSpinner.getSelectedItemId();
        String repeatFrequency = "D";
        switch (position) {
            case 0:
                break;
            case 1:
                repeatFrequency = "W";
                break;
            case 2:
                repeatFrequency = "M";
                break;
            case 3:
                repeatFrequency = "Y";
                break;
        }
        return repeatFrequency;
    }

    /**
     * The id is known only after the insert, so it is copied into the parent and history ids
     * afterwards and the row is updated to store those links. The broadcast sends the
     * REFRESH_WIDGET action to WidgetProvider.
     */
    public final void insertTask(Task task) {

        int newId = taskService.insertTask(activity, task);
        task.setId(newId);
        task.setParentTaskId(newId);
        task.setHistoryTaskId(newId);
        taskService.updateTask(activity, task, newId);

        Intent intent = new Intent(activity, WidgetProvider.class);
        intent.setAction("com.zaltevik.runmylife.REFRESH_WIDGET");
        sendBroadcast(intent);
    }

    /**
     * Answers whether the weekday of date is selected. A null date, or a weekday outside 1-7,
     * counts as checked.
     */
    public final boolean isDayChecked(String date) {
        boolean proceed;
        if (date != null) {
            // The weekday is compared with the Calendar constants, which run from SUNDAY as 1 to
            // SATURDAY as 7.
            int dayOfWeek = dateService.getDayOfTheWeekInteger(date);
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    proceed = sunday;
                    break;
                case Calendar.MONDAY:
                    proceed = monday;
                    break;
                case Calendar.TUESDAY:
                    proceed = tuesday;
                    break;
                case Calendar.WEDNESDAY:
                    proceed = wednesday;
                    break;
                case Calendar.THURSDAY:
                    proceed = thursday;
                    break;
                case Calendar.FRIDAY:
                    proceed = friday;
                    break;
                case Calendar.SATURDAY:
                    proceed = saturday;
                    break;
                default:
                    proceed = true;
                    break;
            }
        } else {
            proceed = true;
        }
        return proceed;
    }

    /**
     * Copies the stored task with id taskId into the form and into the shared fields. If no task
     * is found, nothing changes. Apart from the name and date, the fields are filled in this
     * order: category, repeat spinner, repeat text, finished state, times of day, then weekdays.
     * historyTasks is filled so that onSave can tell a single task from a set of copies.
     */
    public final void loadTask() {

        task = taskService.getTask(activity, taskId);
        if (task != null) {

            // loadTask runs from onCreate before onResume has had a chance to create views.
            if (views == null) {
                views = new TaskFormViews(this);
            }
            views.taskName.setText(task.getName());
            // Moves the cursor to the end of the name so that typing continues after it.
            if (task.getName() != null && task.getName().length() > 0) {
                views.taskName.setSelection(views.taskName.getText().length());
            }
            Integer repeatNumber = task.getRepeatNumber();
            // A repeat number of 0 leaves noOfDays showing its layout default.
            if (!repeatNumber.equals(0)) {
                views.noOfDays.setText(repeatNumber.toString());
            }
            String repeatNextDate = null;
            if (task.getNextDateDisplay() != null) {
                repeatNextDate = task.getNextDateDisplay();
            }
            String currentDate = null;
            // A next date of "Never" or the blank due-date text means there is no date. The date
            // is then cleared and the picker is seeded with today.
            if (repeatNextDate != null && !repeatNextDate.equals("Never")
                    && !repeatNextDate.equals(getString(R.string.blank_due_date))) {
                startDate = task.getNextDateSaving();
                originalStartDate = startDate;
                views.dateValue.setText(repeatNextDate);
                showStartDateRow();
            } else {
                currentDate = dateService.getCurrentDate();
                clearDate(null);
            }
            if (currentDate != null) {
                // The date is read by fixed character positions: 0 to 3 for the year, 5 to 6 for
                // the month and from 8 on for the day. One is subtracted from the month to match
                // Calendar's zero-based months.
                year = Integer.valueOf(currentDate.substring(0, 4));
                month = Integer.valueOf(currentDate.substring(5, 7)) - 1;
                dayOfMonth = Integer.valueOf(currentDate.substring(8));
            }
            // The label reads "next date" only for a repeating task whose last date is something
            // other than "Never".
            if (!task.getLastDateSaving().equals("Never")
                    && task.getRepeatNumber() != 0) {
                views.dateLabel.setText(R.string.label_next_date);
            } else {
                views.dateLabel.setText(R.string.label_start_date);
            }
            setCategory(task.getCategoryId());
            String repeatFrequency = task.getRepeatFrequency();
            int position = 0;
            // This is the reverse of getRepeatFrequencyCode. A weekly task also ticks the weekday
            // of its start date. Any code other than the four leaves the spinner at position 0.
            switch (repeatFrequency) {
                case "D":
                    position = 0;
                    break;
                case "W":
                    position = 1;
                    if (startDate != null) {
                        checkDay(dateService.getDayOfTheWeekInteger(startDate));
                    }
                    break;
                case "M":
                    position = 2;
                    break;
                case "Y":
                    position = 3;
                    break;
            }

            views.repeatSpinner.setSelection(position);
            views.repeatText.setText(task.getRepeatText());

            // The finished controls are shown only when an existing task is edited.
            views.taskFinishedFrame.setVisibility(View.VISIBLE);
            views.taskFinishedLabel.setVisibility(View.VISIBLE);
            views.taskFinished.setChecked(task.isFinished());

            if (task.getTimesOfDay() != null && !task.getTimesOfDay().isEmpty()) {
                List<String> selectedTimesText = new ArrayList<>(
                        Arrays.asList(task.getTimesOfDay().split(",")));

                // More than one time of day means the task is stored as several copies sharing a
                // history id, so all of them are loaded. The isEmpty check keeps them from being
                // added a second time.
                if (selectedTimesText.size() > 1 && historyTasks.isEmpty()) {
                    historyTasks.addAll(taskService.getTasksByHistoryTaskId(activity, task.getHistoryTaskId()));
                }

                for (String time : selectedTimesText) {
                    switch (time) {
                        case "M":
                            setMorning(true);
                            break;
                        case "A":
                            setAfternoon(true);
                            break;
                        case "E":
                            setEvening(true);
                            break;
                    }
                }
            }

        // Every weekday flag and checkbox is cleared first, so that only the stored days end up
        // ticked, including any day ticked earlier by the weekly branch above.
        if (task.getDaysOfWeek() != null
                && !task.getDaysOfWeek().isEmpty()) {
            ArrayList<Integer> selectedDaysNumber = parseIdList(task.getDaysOfWeek());
            if (selectedDaysNumber.size() > 1 && historyTasks.isEmpty()) {
                historyTasks.addAll(taskService.getTasksByHistoryTaskId(activity, task.getHistoryTaskId()));
            }
            monday = false;
            views.mondayCheckBox.setChecked(false);
            tuesday = false;
            views.tuesdayCheckBox.setChecked(false);
            wednesday = false;
            views.wednesdayCheckBox.setChecked(false);
            thursday = false;
            views.thursdayCheckBox.setChecked(false);
            friday = false;
            views.fridayCheckBox.setChecked(false);
            saturday = false;
            views.saturdayCheckBox.setChecked(false);
            sunday = false;
            views.sundayCheckBox.setChecked(false);

            for (Integer day : selectedDaysNumber) {
                checkDay(day);
            }
        }
            // A task stored once is its own single history entry, so onSave sees a size of 1.
            if (historyTasks.isEmpty()) {
                historyTasks.add(task);
            }
        }
    }

    /**
     * Tries the given id first, then the last category id saved in preferences, then the first
     * category id. A category without a name counts as missing. When one is found, its code,
     * colour and name are shown and it is saved as the last used category; otherwise the circle
     * shows "?". onResume calls this with -1, which goes straight to the preference.
     */
    public final void setCategory(Integer categoryId) {
        if (categoryId != -1) {
            category = categoryService.getCategory(activity, categoryId);
            if (category == null || category.getName() == null) {
                categoryId = -1;
            }
        }

        // When the given id resolved, category is already set and the else-if branch fetches it
        // only if it is still null.
        if (categoryId == -1) {
            categoryId = UtilPreferenceService.getLastCategoryId(activity);
            if (categoryId != -1) {
                category = categoryService.getCategory(activity, categoryId);
            }
            if (category == null || category.getName() == null) {
                categoryId = categoryService.getFirstCategoryId(activity);
                if (categoryId != -1) {
                    category = categoryService.getCategory(activity, categoryId);
                }
            }
        } else if (category == null) {
            category = categoryService.getCategory(activity, categoryId);
        }

        if (category != null && category.getName() != null) {
            views.circle.setText(category.getCode());
            // The circle's background must be a GradientDrawable for this cast to succeed.
            GradientDrawable colorChoice = (GradientDrawable) views.circle
                    .getBackground();
            Integer color = null;
            // An unparsable colour is logged, and the circle then keeps its previous fill and text
            // colour.
            try {
                color = Color.parseColor(category.getColourHexCode());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e("NewTaskActivity", category.getColourHexCode());
            }

            if (color != null) {
                // In landscape, two specific colour codes get the primary text colour instead of
                // white.
                if (UtilStaticService.getIsLandscape(activity)
                        && (category.getColourHexCode().equals("#ffffffff")
                        || category.getColourHexCode().equals("#00000000"))) {
                    views.circle.setTextColor(ContextCompat.getColor(activity,
                            R.color.primary_text));
                } else {
                    views.circle.setTextColor(ContextCompat.getColor(activity, R.color.white));
                }
                colorChoice.setColor(color);
            }
            views.categoryName.setText(category.getName());
            // Saving this as the last used category makes the next call with -1, such as a new
            // task in onResume, open with it.
            UtilPreferenceService.updateLastCategoryId(activity, categoryId);
        } else {
            views.circle.setText("?");
        }
    }

    /**
     * Stores the flag, mirrors it on the checkbox and makes all three time checkboxes visible.
     * Ticking a time unticks "anytime"; unticking one leaves "anytime" as it is.
     */
    public final void setMorning(boolean checked) {

        morning = checked;
        views.morningCheckBox.setChecked(checked);
        views.morningCheckBox.setVisibility(View.VISIBLE);
        views.afternoonCheckBox.setVisibility(View.VISIBLE);
        views.eveningCheckBox.setVisibility(View.VISIBLE);
        if (checked) {
            views.anytimeCheckBox.setChecked(!checked);
        }
    }

    /**
     * Behaves like setMorning, but for the afternoon flag and checkbox.
     */
    public final void setAfternoon(boolean checked) {

        afternoon = checked;
        views.afternoonCheckBox.setChecked(checked);
        views.morningCheckBox.setVisibility(View.VISIBLE);
        views.afternoonCheckBox.setVisibility(View.VISIBLE);
        views.eveningCheckBox.setVisibility(View.VISIBLE);
        if (checked) {
            views.anytimeCheckBox.setChecked(!checked);
        }
    }

    /**
     * Behaves like setMorning, but for the evening flag and checkbox.
     */
    public final void setEvening(boolean checked) {

        evening = checked;
        views.eveningCheckBox.setChecked(checked);
        views.morningCheckBox.setVisibility(View.VISIBLE);
        views.afternoonCheckBox.setVisibility(View.VISIBLE);
        views.eveningCheckBox.setVisibility(View.VISIBLE);
        if (checked) {
            views.anytimeCheckBox.setChecked(!checked);
        }
    }

    /**
     * Ticks only the given weekday and never clears the others; a value outside the Calendar
     * weekday range changes no day. Before that, "anytime" is ticked if no time of day is ticked.
     */
    public final void checkDay(int dayOfWeek) {

        // This test reads the checkboxes rather than the morning, afternoon and evening fields.
        if (!views.morningCheckBox.isChecked()
                && !views.afternoonCheckBox.isChecked()
                && !views.eveningCheckBox.isChecked()) {
            views.anytimeCheckBox.setChecked(true);
        }
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                sunday = true;
                views.sundayCheckBox.setChecked(true);
                break;
            case Calendar.MONDAY:
                monday = true;
                views.mondayCheckBox.setChecked(true);
                break;
            case Calendar.TUESDAY:
                tuesday = true;
                views.tuesdayCheckBox.setChecked(true);
                break;
            case Calendar.WEDNESDAY:
                wednesday = true;
                views.wednesdayCheckBox.setChecked(true);
                break;
            case Calendar.THURSDAY:
                thursday = true;
                views.thursdayCheckBox.setChecked(true);
                break;
            case Calendar.FRIDAY:
                friday = true;
                views.fridayCheckBox.setChecked(true);
                break;
            case Calendar.SATURDAY:
                saturday = true;
                views.saturdayCheckBox.setChecked(true);
                break;
        }
    }

    /**
     * Sets today as the date only when no date is shown and the repeat field holds something other
     * than empty text or either no-repeat string. plusOne and minusOne call it so that a repeating
     * task always has a start.
     */
    public final void setDefaultStartDate() {

        String startDateText = views.dateValue.getText().toString();
        String repeatNoText = views.noOfDays.getText().toString();
        if (startDateText.isEmpty() && !repeatNoText.isEmpty()
                && !repeatNoText.equals(getString(R.string.no_repeat_text))
                && !repeatNoText.equals(getString(R.string.no_repeat))) {
            startDate = dateService.getCurrentDate();
            views.dateValue.setText(dateService.getCurrentDateFormatted());
            showStartDateRow();
        }
    }

    /**
     * This is the new-task path from onCreate. It shows today's date and, in weekly mode, ticks
     * today's weekday. originalStartDate is set only if nothing has set it before.
     */
    public final void setTodayAsStartDate() {

        Calendar calendar = Calendar.getInstance();
        if (views == null) {
            views = new TaskFormViews(this);
        }
        views.dateValue.setText(dateService.getCurrentDateFormatted());
        if (repeatMode == 1) {
            checkDay(calendar.get(Calendar.DAY_OF_WEEK));
        }

        startDate = dateService.getCurrentDate();
        if (originalStartDate == null) {
            originalStartDate = startDate;
        }
    }

    /**
     * Shows the button that clears the date. clearDate hides it again.
     */
    public final void showStartDateRow() {

        if (views != null) {
            if (views.dateCancel != null) {
                views.dateCancel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Routes back through finish so that the same exit animation plays.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    /**
     * The theme and task description are applied before super.onCreate and setContentView, so the
     * layout inflates with the chosen theme.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        activity = NewTaskActivity.this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setTheme(MyApplication.themeId);
                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher);
                String title = getString(R.string.app_name);
                MyApplication.loadThemeColours(activity);
                setTaskDescription(new ActivityManager.TaskDescription(title, icon,
                        MyApplication.primaryColour));
            }
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_new_task);
        try {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            activity = NewTaskActivity.this;
            // taskId stays -1 when the intent has no extras, which selects the new-task path
            // below.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                taskId = extras.getInt("task_id");
            }
            // The order of these four units defines the spinner positions that
            // getRepeatFrequencyCode and loadTask rely on.
            String[] repeatUnits = new String[]{getString(R.string.day),
                    getString(R.string.week), getString(R.string.month),
                    getString(R.string.year)};
            Spinner repeatSpinner = findViewById(R.id.repeat_value);
            ArrayAdapter<String> repeatAdapter = new ArrayAdapter<>(NewTaskActivity.this,
                    R.layout.spinner_textview, repeatUnits);
            repeatAdapter.setDropDownViewResource(R.layout.spinner_textview);
            repeatSpinner.setAdapter(repeatAdapter);
            // Today's date seeds the picker fields and defaultStartDate. Calendar.MONTH is
            // zero-based, which is the form datePicker and formatDateForSaving receive here.
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DATE);
            defaultStartDate = dateService.formatDateForSaving(
                    year, month, dayOfMonth);

            // A new task starts dated today. An existing task is loaded, and any date it has
            // replaces today's.
            if (taskId == -1) {
                setTodayAsStartDate();
            } else {
                loadTask();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_task, menu);
        // Delete is offered only when editing a stored task.
        menu.findItem(R.id.action_delete_task).setVisible(taskId != -1);
        return true;
    }

    /**
     * Receives a category id and shows it through setCategory, which also saves it as the last
     * used category.
     */
    @Override
    public void onFragmentInteraction(Integer categoryId) {

        setCategory(categoryId);
    }

    /**
     * Home closes the screen. Delete shows one of three dialogs depending on the task's state.
     * History opens the list of past runs. Finished and restore flip the finished flag. The last
     * item opens category editing. Items that are not handled fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_delete_task:
                if (task != null) {
                    try {

                        // A last date of "Never" gets a confirmation titled with the task's name.
                        // A finished task gets a plain delete prompt. Any other task is offered
                        // delete, cancel or mark finished. Each listener receives its own distinct
                        // code.
                        if (task.getLastDateSaving().equals("Never")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(task.getName())
                                    .setMessage(
                                            getString(R.string.action_confirm_delete))
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.action_delete,
                                            new TaskDialogClickListener(this, 0))
                                    .setNegativeButton(android.R.string.cancel,
                                            new DialogCancelListener(3));
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else if (task.isFinished()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(R.string.dialog_delete)
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.action_delete,
                                            new TaskDialogClickListener(this, 1))
                                    .setNegativeButton(android.R.string.cancel,
                                            new DialogCancelListener(4));
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(
                                            getString(R.string.dialog_delete_finished))
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.action_delete,
                                            new TaskDialogClickListener(this, 2))
                                    .setNeutralButton(R.string.cancel,
                                            new DialogCancelListener(5))
                                    .setNegativeButton(R.string.action_finished,
                                            new TaskDialogClickListener(this, 3));
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            case R.id.action_show_history:
                // The history screen receives the same task_id, with "main" set to false.
                Intent intent = new Intent(activity,
                        TaskHistoryListActivity.class);
                intent.putExtra("task_id", taskId);
                intent.putExtra("main", false);
                activity.startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,
                        android.R.anim.fade_out);
                return true;
            case R.id.action_finished:
                // The change stays in memory and on the checkbox until onSave stores it.
                // Invalidating the menu makes onPrepareOptionsMenu show restore in place of
                // finished.
                if (task != null) {
                    task.setFinished(true);
                    views.taskFinished.setChecked(true);
                    invalidateOptionsMenu();
                }
                return true;
            case R.id.action_restore:
                // Mirrors the finished action: the flag is cleared and the menu invalidated so
                // that finished shows again.
                if (task != null) {
                    task.setFinished(false);
                    views.taskFinished.setChecked(false);
                    invalidateOptionsMenu();
                }
                return true;

            case R.id.action_edit_categories:
                startEditCategories();
                return true;

            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Menu items are adjusted only while editing a loaded task. Finished and restore are shown
        // one at a time according to the flag, and history appears only when a last date exists
        // and is not "Never".
        if (taskId != -1 && task != null) {
            if (menu.findItem(R.id.action_finished) != null) {
                menu.findItem(R.id.action_finished).setVisible(
                        !task.isFinished());
            }
            if (menu.findItem(R.id.action_restore) != null) {
                menu.findItem(R.id.action_restore).setVisible(task.isFinished());
            }
            if (menu.findItem(R.id.action_show_history) != null) {
                menu.findItem(R.id.action_show_history).setVisible(
                        task.getLastDateSaving() != null
                                && !task.getLastDateSaving().equals("Never"));
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * This runs after onCreate and before onResume, so views exists only if onCreate's path
     * created it. The date and category are restored from the keys written by onSaveInstanceState.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        if (views != null) {
            startDate = savedInstanceState.getString("start_date");
            if (startDate != null) {
                if (views.dateValue != null) {
                    views.dateValue
                            .setText(dateService.formatDateForDisplay(startDate));
                }
                showStartDateRow();

            } else {
                if (views.dateValue != null) {
                    views.dateValue.setText(getString(R.string.blank_due_date));
                }
                if (views != null) {
                    if (views.dateCancel != null) {
                        views.dateCancel.setVisibility(View.GONE);
                    }
                }
            }
            // A missing key yields 0, which setCategory treats as an ordinary id and, failing
            // that, falls back through its chain.
            setCategory(savedInstanceState.getInt("category"));
        }
    }

    @Override
    public final void onResume() {

        super.onResume();

        // The action bar is drawn flat and given an up arrow, which onOptionsItemSelected handles
        // as home.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0F);

            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (views == null) {
            views = new TaskFormViews(this);
        }
        // The date text is redrawn from startDate each time the screen resumes, so it always
        // reflects the stored value.
        if (startDate != null) {

            views.dateValue.setText(dateService.formatDateForDisplay(startDate));

            showStartDateRow();

        }
        // Both summaries are rebuilt from the current fields, which may have been changed by a
        // picker or a restore.
        updateRepeatText();
        updateTimesOfDayText();

        // A new task has no category until this call, which picks the last used one or the first
        // one.
        if (category == null) {
            setCategory(-1);
        }

    }

    /**
     * Checks that a name and a repeat value are present. It then works out the next date, the
     * repeat code, and comma lists of weekdays and times. It counts one copy per day and time pair
     * and then takes either the single-copy path, which inserts or updates one row, or the
     * multi-copy path.
     */
    public void onSave(View view) {

        String taskNameString = views.taskName.getText().toString();
        if (taskNameString.isEmpty()) {
            Toast.makeText(activity, getString(R.string.dialog_valid_task_name), Toast.LENGTH_SHORT).show();
            return;
        }
        String repeatNumberString = views.noOfDays.getText().toString();
        if (repeatNumberString.isEmpty()) {
            Toast.makeText(activity, getString(R.string.dialog_valid_days), Toast.LENGTH_SHORT).show();
            return;
        }
        // category is set by onResume at the latest, before the user can press save.
        int selectedCategoryId = category.getId();
        String nextDate = views.dateValue.getText().toString();
        // The shown text only signals whether a date exists; the value saved is startDate in the
        // saving format.
        if (nextDate.isEmpty() || nextDate.equals(getString(R.string.blank_due_date))) {
            nextDate = null;
        } else {
            nextDate = startDate;
        }
        String repeatFrequency = "D";
        int repeatNumber = 0;
        // Either no-repeat string keeps 0 and "D". Otherwise, for example "3" with the spinner on
        // week gives 3 and "W", and a positive repeat with no date falls back to today.
        if (!repeatNumberString.equals(getString(R.string.no_repeat_text)) && !repeatNumberString.equals(getString(R.string.no_repeat))) {
            try {
                repeatNumber = Integer.valueOf(repeatNumberString);
                repeatFrequency = getRepeatFrequencyCode();
                if (repeatNumber > 0 && nextDate == null) {
                    nextDate = dateService.getCurrentDate();
                }
            } catch (NumberFormatException e) {
                Toast.makeText(activity, getString(R.string.dialog_valid_number), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Builds the weekday list in Monday to Sunday order from Calendar values. Monday and
        // Friday give "2,6", and Sunday, when ticked, is always last.
        String daysOfWeek = "";
        if (monday) {
            daysOfWeek = String.valueOf(Calendar.MONDAY);
        }
        if (tuesday) {
            if (!daysOfWeek.equals("")) {
                daysOfWeek = daysOfWeek.concat(",").concat(
                        String.valueOf(Calendar.TUESDAY));
            } else {
                daysOfWeek = String.valueOf(Calendar.TUESDAY);
            }
        }
        if (wednesday) {
            if (!daysOfWeek.equals("")) {
                daysOfWeek = daysOfWeek.concat(",").concat(
                        String.valueOf(Calendar.WEDNESDAY));
            } else {
                daysOfWeek = String.valueOf(Calendar.WEDNESDAY);
            }
        }
        if (thursday) {
            if (!daysOfWeek.equals("")) {
                daysOfWeek = daysOfWeek.concat(",").concat(
                        String.valueOf(Calendar.THURSDAY));
            } else {
                daysOfWeek = String.valueOf(Calendar.THURSDAY);
            }
        }
        if (friday) {
            if (!daysOfWeek.equals("")) {
                daysOfWeek = daysOfWeek.concat(",").concat(String.valueOf(Calendar.FRIDAY));
            } else {
                daysOfWeek = String.valueOf(Calendar.FRIDAY);
            }
        }
        if (saturday) {
            if (!daysOfWeek.equals("")) {
                daysOfWeek = daysOfWeek.concat(",").concat(
                        String.valueOf(Calendar.SATURDAY));
            } else {
                daysOfWeek = String.valueOf(Calendar.SATURDAY);
            }
        }
        if (sunday) {
            if (!daysOfWeek.equals("")) {
                daysOfWeek = daysOfWeek.concat(",").concat(String.valueOf(Calendar.SUNDAY));
            } else {
                daysOfWeek = String.valueOf(Calendar.SUNDAY);
            }
        }

        // Times are listed in morning, afternoon, evening order; morning and evening give "M,E".
        String timesOfDay = "";
        if (morning) {
            timesOfDay = "M";
        }
        if (afternoon) {
            if (!timesOfDay.equals("")) {
                timesOfDay = timesOfDay.concat(",").concat("A");
            } else {
                timesOfDay = "A";
            }
        }
        if (evening) {
            if (!timesOfDay.equals("")) {
                timesOfDay = timesOfDay.concat(",").concat("E");
            } else {
                timesOfDay = "E";
            }
        }

        String repeatText = views.repeatText.getText().toString();
        // Splitting an empty string yields one empty element, so get(0) below returns "" when no
        // time of day is ticked.
        List<String> selectedTimesText = new ArrayList<>(
                Arrays.asList(timesOfDay.split(",")));

        int copyCount = 1;
        int dayCount = 0;
        int timeCount = 0;
        ArrayList<Integer> selectedDaysNumber = new ArrayList<>();
        if (!daysOfWeek.equals("")) {
            selectedDaysNumber = parseIdList(daysOfWeek);
            dayCount = selectedDaysNumber.size();
            // All seven days with a repeat of 0 or 1 is the same as daily, so the day list is
            // dropped and the frequency forced to "D". copyCount is then left at 1 for the days,
            // and dayCount goes back to 0 so that the copy loop steps through the times.
            if (selectedDaysNumber.size() == 7 && repeatNumber <= 1) {
                daysOfWeek = "";
                selectedDaysNumber.clear();
                dayCount = 0;
                repeatFrequency = "D";
            } else {
                copyCount *= dayCount;
            }
        }
        if (!timesOfDay.equals("")) {
            timeCount += selectedTimesText.size();
            // copyCount is days times times. For 2 days and 3 times it is 6; with no days it is
            // just the time count.
            copyCount *= selectedTimesText.size();
        }

        int dayOfWeek;
        // A task saved without a chosen date starts from today's date as computed in onCreate.
        if (startDate == null) {
            startDate = defaultStartDate;
        }
        // The repeat type is read from preferences for the chosen frequency code.
        String repeatType = UtilPreferenceService.getRepeatTypePreference(
                activity, repeatFrequency);
        // One copy, with at most one stored task behind it, takes the single-row path. Anything
        // else goes to the copy loop further down.
        if (copyCount == 1
                && (historyTasks.isEmpty() || historyTasks.size() == 1)) {

            if (taskId == -1) {
                dayOfWeek = 0;
                // A new task records its first selected weekday, or 0 when none is ticked.
                if (!selectedDaysNumber.isEmpty() && selectedDaysNumber.size() > 0) {
                    dayOfWeek = selectedDaysNumber.get(0);
                }
                // The new task's last date is "Never", and the one selected time, possibly empty,
                // fills both time fields.
                Task task = new Task(taskNameString, startDate, nextDate,
                        "Never", repeatNumber, repeatFrequency, repeatText,
                        repeatType, selectedCategoryId, daysOfWeek,
                        dayOfWeek, selectedTimesText.get(0),
                        selectedTimesText.get(0));
                // findTaskWithSameName runs on name and category id, first with true, then with false.
                // A positive first result offers restore or add-new; a positive second result asks
                // whether to add anyway. Either dialog stops the save here and hands the built
                // task to its listener.
                if (taskService.findTaskWithSameName(activity, task.getName(),
                        String.valueOf(task.getCategoryId()), true) > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewTaskActivity.this);
                    builder.setMessage(
                            task.getName() + " " + getString(R.string.action_task_exists_restore))
                            .setCancelable(true)
                            .setPositiveButton(R.string.action_restore,
                                    new TaskDeleteDialogListener(this, task, 0))
                            .setNeutralButton(android.R.string.cancel,
                                    new DialogCancelListener(6))
                            .setNegativeButton(
                                    R.string.action_add_new_task,
                                    new TaskDeleteDialogListener(this, task, 1));
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                } else if (taskService.findTaskWithSameName(activity, task.getName(),
                        String.valueOf(task.getCategoryId()), false) > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewTaskActivity.this);
                    builder.setMessage(
                            task.getName()
                                    + " "
                                    + getString(R.string.action_task_exists_add))
                            .setCancelable(true)
                            .setPositiveButton(R.string.yes_upper,
                                    new TaskDeleteDialogListener(this, task, 2))
                            .setNegativeButton(R.string.no_upper,
                                    new DialogCancelListener(7));
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }
                // Reached only when neither name check found a match. The task is stored, the
                // widget is refreshed inside insertTask, and the screen closes.
                insertTask(task);
                NewTaskActivity.this.finish();
            } else {
                // With a single copy the day and time counts are each at most one, so this test
                // normally holds.
                if ((historyTasks.isEmpty() || historyTasks.size() == 1)
                        && (selectedDaysNumber.isEmpty() || selectedDaysNumber.size() == 1)
                        && (selectedTimesText.isEmpty() || selectedTimesText.size() == 1)) {
                    // A fresh Task carries the form values, while the links and statistics the
                    // form cannot edit are copied from the loaded task: parent and history ids,
                    // average time, last date, master list and start date.
                    Task task = new Task();
                    task.setId(taskId);
                    task.setName(taskNameString);
                    task.setCategoryId(selectedCategoryId);
                    task.setNextDateSaving(nextDate);
                    task.setRepeatFrequency(repeatFrequency);
                    task.setRepeatNumber(repeatNumber);
                    task.setDaysOfWeek(daysOfWeek);
                    if (!selectedDaysNumber.isEmpty()) {
                        task.setDayOfWeek(selectedDaysNumber.get(0));
                    }
                    task.setTimesOfDay(timesOfDay);
                    if (!selectedTimesText.isEmpty()) {
                        task.setTimeOfDay(selectedTimesText.get(0));
                    }
                    task.setParentTaskId(this.task.getParentTaskId());
                    task.setHistoryTaskId(this.task.getHistoryTaskId());
                    task.setAverageTimeSeconds(this.task.getAverageTimeSeconds());
                    task.setLastDateSaving(this.task.getLastDateSaving());
                    task.setMasterListId(this.task.getMasterListId());
                    task.setRepeatText(repeatText);
                    task.setRepeatType(UtilPreferenceService
                            .getRepeatTypePreference(activity, repeatFrequency));
                    task.setFinished(views.taskFinished.isChecked());
                    task.setStartDate(this.task.getStartDate());
                    taskService.updateTask(activity, task, taskId);
                    // Counts are refreshed for the category the task had when it was loaded, and
                    // for the one just selected when it differs.
                    int categoryId = this.task.getCategoryId();
                    categoryService.updateCategoryTaskCountsAndUsage(activity, categoryId, null);
                    if (selectedCategoryId != categoryId) {
                        categoryService.updateCategoryTaskCountsAndUsage(activity, selectedCategoryId, null);
                    }
                    NewTaskActivity.this.finish();
                }
            }
        } else {
            // one copy of the task per selected time of day and day of week
            pendingTasks.clear();
            // timeIndex points into selectedTimesText and dayNumber counts through
            // selectedDaysNumber. Both start at the first entry.
            int timeIndex = 0;
            int dayNumber = 0;
            // Builds one task per day-and-time pair, with days changing fastest. For 2 days and 3
            // times, the 6 copies are (d0,t0), (d1,t0), (d0,t1), (d1,t1), (d0,t2), (d1,t2). timeIndex
            // moves to the next time after each full pass over the days, and dayNumber wraps back through
            // the day list.
            for (int i = 0; i < copyCount; i++) {

                if (i != 0) {
                    // With no days selected, dayCount is 0, so the test holds on every pass after
                    // the first and timeIndex steps to the next time on each copy.
                    if (timeCount > 1 && i >= dayCount + (timeIndex * dayCount)) {
                        timeIndex++;
                    }
                    if (dayNumber >= dayCount) {
                        dayNumber -= dayCount;
                    }
                }

                // With no time ticked, the single empty element is used, so every copy gets "" as
                // its time.
                String dayTime = selectedTimesText.get(timeIndex);
                dayNumber++;
                dayOfWeek = -1;
                if (!daysOfWeek.equals("")) {
                    // dayNumber was just incremented, so dayNumber - 1 is the zero-based index of this copy's day.
                    dayOfWeek = selectedDaysNumber.get(dayNumber - 1);
                }
                // With no weekdays each copy keeps startDate. Otherwise it gets the next date on
                // its weekday, counted from startDate.
                if (dayOfWeek == -1) {
                    nextDate = startDate;
                } else if (startDate != null) {
                    nextDate = dateService.getNextDayOfWeek(
                            dayOfWeek, startDate);
                }
                // Edited copies all take the start date of the first stored copy. New copies start
                // on their own next date.
                if (taskId != -1) {
                    originalStartDate = historyTasks.get(0).getStartDate();
                } else {
                    originalStartDate = nextDate;
                }

                // Every copy carries the full day and time lists, plus its own single weekday and
                // time.
                Task task = new Task(taskNameString, originalStartDate,
                        nextDate, "Never", repeatNumber,
                        repeatFrequency, repeatText, repeatType,
                        selectedCategoryId, daysOfWeek, dayOfWeek,
                        timesOfDay, dayTime);
                pendingTasks.add(task);
            }

            if (taskId == -1) {
                // A new set of copies is saved by SaveTasksTask, started with this activity and
                // code 0.
                new SaveTasksTask(this, 0).execute(new Integer[0]);
            } else {
                // When the stored copies match the new ones in number, they are paired by index
                // and updated in place. Each keeps its id, links, statistics and start date. Its
                // last date comes from the history by time of day, or by history id when that
                // returns "Never".
                if (historyTasks.size() == copyCount) {
                    for (int index = 0; index < copyCount; index++) {
                        Task task = pendingTasks.get(index);
                        Task orig = historyTasks.get(index);
                        task.setId(orig.getId());

                        if (orig.getParentTaskId() != null) {
                            task.setParentTaskId(orig.getParentTaskId());
                        }
                        task.setHistoryTaskId(orig.getHistoryTaskId());
                        task.setAverageTimeSeconds(orig.getAverageTimeSeconds());
                        task.setStartDate(orig.getStartDate());
                        task.setMasterListId(orig.getMasterListId());

                        int historyId = orig.getHistoryTaskId();
                        String todTaskDate = taskHistoryService
                                .getLastDateByTOD(activity, historyId);
                        if (todTaskDate.equals("Never")) {
                            todTaskDate = taskHistoryService
                                    .getLastDateByHistoryId(activity, historyId);
                        }
                        task.setLastDateSaving(todTaskDate);

                        // The repeat type is looked up again for each copy, using the same
                        // frequency code each time.
                        repeatType = UtilPreferenceService
                                .getRepeatTypePreference(activity,
                                        repeatFrequency);
                        task.setRepeatType(repeatType);
                        task.setFinished(views.taskFinished.isChecked());

                        String taskNextDateSaving = orig.getNextDateSaving();
                        // Unless dateChanged is set, the next date computed above is replaced by
                        // the stored one, so editing does not reschedule the copies.
                        if (!dateChanged) {
                            task.setNextDateSaving(taskNextDateSaving);
                        }
                        taskService.updateTask(activity, task, task.getId());
                    }
                    NewTaskActivity.this.finish();
                } else {
                    // When the count differs, the new copies go to SaveTasksTask and the stored
                    // copies are then deleted by id.
                    new SaveTasksTask(this, 0).execute(new Integer[0]);
                    for (Task orig : historyTasks) {
                        int id = orig.getId();
                        taskService.taskDao.deleteTask(activity, id);
                    }
                }
            }
        }
    }

    /**
     * Opens category editing; on return, onResume runs again.
     */
    public void startEditCategories() {
        Intent intent = new Intent(activity, CategoriesActivity.class);
        startActivity(intent);
    }

    /**
     * Keeps the category id and the start date across recreation. onRestoreInstanceState reads
     * them under the same keys.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putInt("category", category.getId());
        savedInstanceState.putString("start_date", startDate);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Does nothing while no date is set. The base text comes from TaskServiceImpl.getRepeatText. A
     * repeat of 1 with all seven days becomes the fixed daily text. In weekly mode the ticked days
     * are appended: the daily word for all seven, the Monday-to-Friday string for weekdays only,
     * or a comma list in Monday to Sunday order. A space goes before the list only when the repeat
     * is above 1. For example, repeat 2 with Monday and Wednesday appends " " + mon + ", " + wed.
     */
    @Override
    public void updateRepeatText() {
        if (startDate != null) {
            Integer repeatNumber = getRepeatNumber();
            String repeatUnit = getRepeatFrequencyCode();
            String repeatText = TaskServiceImpl.getRepeatText(activity, repeatNumber,
                    repeatUnit, startDate, true);
            // A repeat number of 0, or -1 for unreadable text, shows the base text unchanged.
            if (repeatNumber != 0) {
                if (repeatNumber == 1 && monday
                        && tuesday && wednesday && thursday
                        && friday && saturday && sunday) {
                    repeatText = "Repeat: Daily";
                } else if (repeatMode == 1) {
                    String dayText = "";
                    if (monday || tuesday || wednesday
                            || thursday || friday || saturday
                            || sunday) {
                        if (repeatNumber > 1) {
                            dayText = " ";
                        }
                        if (monday && tuesday && wednesday && thursday
                                && friday && saturday && sunday) {
                            dayText = dayText.concat(getString(R.string.daily_lc));
                        } else if (monday && tuesday && wednesday && thursday
                                && friday && !saturday && !sunday) {
                            dayText = dayText.concat(getString(R.string.mon_fri));
                        } else {
                            if (monday) {
                                dayText = dayText.concat(getString(R.string.mon));
                            }
                            if (tuesday) {
                                if (monday) {
                                    dayText = dayText.concat(", ");
                                }
                                dayText = dayText.concat(getString(R.string.tue));
                            }
                            if (wednesday) {
                                if (monday || tuesday) {
                                    dayText = dayText.concat(", ");
                                }
                                dayText = dayText.concat(getString(R.string.wed));
                            }
                            if (thursday) {
                                if (monday || tuesday || wednesday) {
                                    dayText = dayText.concat(", ");
                                }
                                dayText = dayText.concat(getString(R.string.thu));
                            }
                            if (friday) {
                                if (monday || tuesday || wednesday
                                        || thursday) {
                                    dayText = dayText.concat(", ");
                                }
                                dayText = dayText.concat(getString(R.string.fri));
                            }
                            if (saturday) {
                                if (monday || tuesday || wednesday
                                        || thursday || friday) {
                                    dayText = dayText.concat(", ");
                                }
                                dayText = dayText.concat(getString(R.string.sat));
                            }
                            if (sunday) {
                                if (monday || tuesday || wednesday
                                        || thursday || friday
                                        || saturday) {
                                    dayText = dayText.concat(", ");
                                }
                                dayText = dayText.concat(getString(R.string.sun));
                            }
                        }
                    }
                    repeatText = repeatText.concat(dayText);
                }
            }
            views.repeatText.setText(repeatText);
        }
    }

    /**
     * Lists the ticked times after the time label, separated by commas, in morning, afternoon,
     * evening order. Morning and evening give the label, a space, then morning + ", " + evening.
     * With nothing ticked, the line is hidden.
     */
    public final void updateTimesOfDayText() {
        String timesOfDayText = getString(R.string.time_colon).concat(" ");
        if (morning || afternoon || evening) {
            if (morning) {
                timesOfDayText = timesOfDayText.concat(getString(R.string.morning));
            }
            if (afternoon) {
                if (morning) {
                    timesOfDayText = timesOfDayText.concat(", ");
                }
                timesOfDayText = timesOfDayText.concat(getString(R.string.afternoon));
            }
            if (evening) {
                if (morning || afternoon) {
                    timesOfDayText = timesOfDayText.concat(", ");
                }
                timesOfDayText = timesOfDayText.concat(getString(R.string.evening));
            }
            views.repeatTextTime.setText(timesOfDayText);
            views.repeatTextTime.setVisibility(View.VISIBLE);
        } else {
            views.repeatTextTime.setVisibility(View.GONE);
        }

    }

    /**
     * The no-repeat text becomes 1, and a number goes up by one. Unreadable text shows a toast and
     * leaves noOfDays at 0, which is then written to the field. A date is then set if needed, and
     * the repeat summary redrawn.
     */
    public void plusOne(View view) {
        Integer noOfDays = 0;
        String currentRepeatString = views.noOfDays.getText().toString();
        if (currentRepeatString
                .equals(getString(R.string.no_repeat_text))) {
            noOfDays = 1;
        } else {
            try {
                noOfDays = Integer.valueOf(currentRepeatString);
                noOfDays = noOfDays + 1;
            } catch (NumberFormatException e) {
                Toast.makeText(activity, getString(R.string.dialog_valid_number), Toast.LENGTH_SHORT).show();
            }
        }
        views.noOfDays.setText(noOfDays.toString());
        setDefaultStartDate();
        updateRepeatText();
    }

    /**
     * The no-repeat text and "0" are left as they are. Otherwise the value drops by one, and a
     * result of 0 or below shows the no-repeat text. So 1 becomes the no-repeat text and 3 becomes
     * 2. A still-positive value with no date gets today as its date.
     */
    public void minusOne(View view) {
        String currentRepeatString = views.noOfDays.getText().toString();
        if (currentRepeatString
                .equals(getString(R.string.no_repeat_text))
                || currentRepeatString.equals("0")) {
        } else {
            try {
                Integer noOfDays = Integer.valueOf(currentRepeatString);
                noOfDays = noOfDays - 1;
                if (noOfDays < 0 || noOfDays == 0) {
                    views.noOfDays.setText(getString(R.string.no_repeat_text));
                } else {
                    views.noOfDays.setText(noOfDays.toString());
                }
                if (noOfDays > 0 && startDate == null) {
                    setDefaultStartDate();
                }

            } catch (NumberFormatException e) {
                Toast.makeText(activity, getString(R.string.dialog_valid_number), Toast.LENGTH_SHORT).show();
            }
        }
        updateRepeatText();
    }

    /**
     * A null date is ignored. In weekly mode, the new date's weekday is ticked if it is not
     * already ticked, and days ticked earlier stay ticked. The date is stored in the saving format
     * and shown in the display format.
     */
    @Override
    public void updateStartDate(String date, Calendar calendar) {
        if (date != null) {
            startDate = date;

            if (repeatMode == 1) {
                if (!isDayChecked(startDate)) {
                    checkDay(dateService.getDayOfTheWeekInteger(startDate));
                }
            }
            views.dateValue.setText(dateService
                    .formatDateForDisplay(startDate));

            showStartDateRow();
        }
    }

    @Override
    public void finishActivity() {
    }
}
