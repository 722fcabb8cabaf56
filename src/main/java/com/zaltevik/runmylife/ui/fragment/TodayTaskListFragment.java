package com.zaltevik.runmylife.ui.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import closelisteners.FabMenuHider;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zaltevik.runmylife.MyApplication;
import com.zaltevik.runmylife.adapter.TodayTaskListAdapter;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;
import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.service.TaskShareServiceImpl;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;
import com.zaltevik.runmylife.util.UtilStaticService;

import app.listeners.DialogCancelListener;

import util.ErrorMessages;

import app.callbacks.AddTaskClickListener;
import app.callbacks.TaskListCallbacks;
import app.callbacks.TaskMultiChoiceListener;
import app.callbacks.TodayFabClickListener;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import androidx.loader.app.LoaderManager.LoaderCallbacks;

import java.util.ArrayList;
import java.util.Calendar;

public class TodayTaskListFragment extends ListFragment implements LoaderCallbacks {

    /**
     * Static so CompletionDatePickerFragment, a static nested class, can read the tasks chosen in
     * multi-select.
     */
    public static final ArrayList multiSelectedTasks = new ArrayList();
    public static Task selectedTask;
    /**
     * -1 means no task is selected.
     */
    public static Integer selectedTaskId = -1;
    public static TaskListCallbacks callbacks;
    public static int datePickerMonth;
    public static int datePickerYear;
    public static int datePickerDay;
    /**
     * Column order must match the arrays written in addHeaderRow and addTaskRows.
     */
    public final String[] cursorColumns = new String[]{"_id", "task_name", "task_next_date", "task_last_date", "task_repeat_number", "task_repeat_text", "task_archived", "task_average_time", "task_time", "category_colour_hex_code", "category_code", "header"};
    public final TaskServiceImpl taskService = new TaskServiceImpl();
    public final TaskShareServiceImpl taskShareService = new TaskShareServiceImpl();
    public final CategoryServiceImpl categoryService = new CategoryServiceImpl();
    public final UtilDateService dateService = new UtilDateService();
    public final ArrayList selectedTasks = new ArrayList();
    public final TaskMultiChoiceListener multiChoiceListener = new TaskMultiChoiceListener(this);
    public boolean masterListEnabled;
    public Toolbar tabletToolbar;
    public int tabPosition;
    public TodayTaskListAdapter adapter;
    public View rootView;
    public ArrayList tasks;
    public String title;
    public String celebrationBanner;
    public Resources resources;
    public MatrixCursor taskCursor;
    public int tabCount;
    public boolean dueToday = false;
    public boolean dueTomorrow = false;
    public boolean dueThisWeek = false;
    public boolean dueThisMonth = false;
    public boolean dueNextMonth = false;
    public boolean completedScreen = false;
    public boolean hasHistory = false;
    public boolean canComplete = false;
    public boolean canSkip = false;
    public boolean timingsEnabled = false;
    public boolean showLastDate = false;
    public boolean showCompleted = false;
    public boolean notFinished = false;
    public boolean menuVisible = false;
    public int screenOffset = 0;
    public String selectedDate = null;
    public boolean fabMenuOpen = false;
    public String screenName = null;
    public boolean celebrationEnabled = false;
    public boolean completedHidden = false;
    public View secondaryFabLayout;
    public View tertiaryFabLayout;
    public FloatingActionButton mainFab;
    public FloatingActionButton secondFab;
    public android.view.ActionMode actionMode;
    public boolean premiumEnabled;
    public FragmentActivity hostContext;
    public int selectedPosition;
    public int listScrollPosition;

    /**
     * For named screens: onCreate maps the name to a fixed tabPosition and due flag.
     */
    public static TodayTaskListFragment newInstance(Integer tabPosition, Integer tabCount, String screenName) {
        TodayTaskListFragment f = new TodayTaskListFragment();
        Bundle args = new Bundle();
        args.putInt("tabPosition", tabPosition);
        args.putInt("count", tabCount);
        args.putString("screen", screenName);
        f.setArguments(args);
        return f;
    }

    /**
     * For date tabs: screenCount becomes screenOffset on completed-history tabs.
     */
    public static TodayTaskListFragment newInstance(Integer tabPosition, Integer tabCount, Integer screenCount) {
        TodayTaskListFragment f = new TodayTaskListFragment();
        Bundle args = new Bundle();
        args.putInt("tabPosition", tabPosition);
        args.putInt("count", tabCount);
        args.putInt("screenCount", screenCount);
        f.setArguments(args);
        return f;
    }

    /**
     * Builds one section: a header Task followed by the tasks, with the same rows written to
     * taskCursor. An empty input adds nothing and sets no header. The label counts the section
     * against tasks as built by the row loop, so 3 overdue of 12 rows reads name + " (3/12)".
     * positionTotal is the header's index, which equals the number of rows before it.
     */
    public final ArrayList addSection(ArrayList sectionTasks, int timeSeconds, String name, String header, int sectionType, int positionTotal) {
        ArrayList sectionRows = new ArrayList();
        if (sectionTasks.size() > 0) {
            if (adapter != null) {
                switch (sectionType) {
                    case 3: {
                        adapter.setCompletedHeader(name + " (" + sectionTasks.size() + "/" + tasks.size() + ")");
                        // The completed time header is set whenever timings are on, even for zero
                        // seconds. The other sections show a time only when it is positive.
                        if (timingsEnabled) {
                            adapter.setCompletedTimeHeader(taskService.formatTime(hostContext, timeSeconds));
                        }
                        break;
                    }
                    case 2: {
                        adapter.setDueTodayHeader(name + " (" + sectionTasks.size() + "/" + tasks.size() + ")");
                        if (timeSeconds > 0 && timingsEnabled) {
                            adapter.setDueTodayTimeHeader(taskService.formatTime(hostContext, timeSeconds));
                        }
                        break;
                    }
                    case 1: {
                        adapter.setOverdueHeader(name + " (" + sectionTasks.size() + "/" + tasks.size() + ")");
                        if (timeSeconds > 0 && timingsEnabled) {
                            adapter.setOverdueTimeHeader(taskService.formatTime(hostContext, timeSeconds));
                        }
                        break;
                    }
                    case 0: {
                        adapter.setOneoffHeader(name + " (" + sectionTasks.size() + "/" + tasks.size() + ")");
                        if (timeSeconds > 0 && timingsEnabled) {
                            adapter.setOneoffTimeHeader(taskService.formatTime(hostContext, timeSeconds));
                        }
                    }
                }
            }

            Task headerTask = new Task(header);
            addHeaderRow(headerTask, positionTotal);
            sectionRows.add(headerTask);
            // Sorting happens before the rows are copied to both the returned list and the cursor,
            // so both see the same order. A single task needs no sort.
            if (sectionTasks.size() > 1) {
                taskService.sortTasks(hostContext, sectionTasks);
            }
            sectionRows.addAll(sectionTasks);
            addTaskRows(sectionTasks);
        }

        return sectionRows;
    }

    /**
     * The day name is compared case-insensitively with the localized weekday strings. With
     * addEnding, the matching ending string is appended instead of the bare name.
     */
    public final void appendDayOfWeek(String date, boolean addEnding) {
        String day = dateService.getDayOfTheWeek(date);
        if (day != null) {
            title = title + " - ";
            if (addEnding) {
                if (day.toLowerCase().equals(getString(com.zaltevik.runmylife.R.string.monday).toLowerCase())) {
                    title = title + getString(com.zaltevik.runmylife.R.string.ending_monday);
                } else if (day.toLowerCase().equals(getString(com.zaltevik.runmylife.R.string.tuesday).toLowerCase())) {
                    title = title + getString(com.zaltevik.runmylife.R.string.ending_tuesday);
                } else if (day.toLowerCase().equals(getString(com.zaltevik.runmylife.R.string.wednesday).toLowerCase())) {
                    title = title + getString(com.zaltevik.runmylife.R.string.ending_wednesday);
                } else if (day.toLowerCase().equals(getString(com.zaltevik.runmylife.R.string.thursday).toLowerCase())) {
                    title = title + getString(com.zaltevik.runmylife.R.string.ending_thursday);
                } else if (day.toLowerCase().equals(getString(com.zaltevik.runmylife.R.string.friday).toLowerCase())) {
                    title = title + getString(com.zaltevik.runmylife.R.string.ending_friday);
                } else if (day.toLowerCase().equals(getString(com.zaltevik.runmylife.R.string.saturday).toLowerCase())) {
                    title = title + getString(com.zaltevik.runmylife.R.string.ending_saturday);
                } else if (day.toLowerCase().equals(getString(com.zaltevik.runmylife.R.string.sunday).toLowerCase())) {
                    title = title + getString(com.zaltevik.runmylife.R.string.ending_sunday);
                }
            } else {
                title = title + day;
            }
        }
    }

    /**
     * Header rows go both into the adapter's header positions and into the cursor. This keeps
     * cursor rows index-aligned with tasks, which the context actions and complete methods index
     * by list position.
     */
    public final void addHeaderRow(Task header, int positionTotal) {
        adapter.addSectionHeaderItem(positionTotal);
        taskCursor.addRow(new Object[]{header.getId(), header.getName(), header.getNextDateSaving(), header.getLastDateSaving(), header.getRepeatNumber(), header.getRepeatText(), header.getFinished(), header.getAverageTimeSeconds(), header.getTimeOfDay(), header.getCategory().getColourHexCode(), header.getCategory().getCode(), header.getHeader()});
    }

    /**
     * Appends one cursor row per task, in list order. The values follow cursorColumns, so both
     * must change together.
     */
    public final void addTaskRows(ArrayList rowTasks) {
        for (Task task: (ArrayList<Task>) rowTasks) {
            taskCursor.addRow(new Object[]{task.getId(), task.getName(), task.getNextDateSaving(), task.getLastDateSaving(), task.getRepeatNumber(), task.getRepeatText(), task.getFinished(), task.getAverageTimeSeconds(), task.getTimeOfDay(), task.getCategory().getColourHexCode(), task.getCategory().getCode(), task.getHeader()});
        }
    }

    public final void closeFabMenu() {
        fabMenuOpen = false;
        // secondFab is only set when the master list is on. Without it there is no menu to close.
        if (secondFab != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mainFab.animate().rotationBy(-180);
            }

            if (resources == null) {
                resources = getResources();
            }

            secondaryFabLayout.animate().translationY(resources.getDimension(com.zaltevik.runmylife.R.dimen.master_list_fab_close));
            tertiaryFabLayout.animate().translationY(resources.getDimension(com.zaltevik.runmylife.R.dimen.master_list_add_task_close));
            new Handler().postDelayed(new FabMenuHider(this, 18), 400);
            mainFab.setImageResource(com.zaltevik.runmylife.R.drawable.ic_action_add);
        }
    }

    public final String getDateTitle() {
        // the date shown by this tab, counted back from today
        int dayOffset = -(tabCount - 1 - screenOffset - tabPosition);
        // This also stores selectedDate. onCreateLoader builds the date selection for history tabs
        // from it, so this must run before that loader is created or restarted.
        selectedDate = dateService.dateAdd(dateService.getCurrentDate(), dayOffset);
        String day = dateService.getDayOfTheWeek(selectedDate);
        if (day != null) {
            day = day + ", " + dateService.formatLongDate(selectedDate);
        }
        return day;
    }

    /**
     * The first set flag wins. Returns null when none is set, as on a completed screen. The value
     * becomes the header stored on the section's header Task.
     */
    public final String getDueSectionName() {
        if (dueToday) {
            return "DUE TODAY";
        } else if (dueTomorrow) {
            return "DUE TOMORROW";
        } else if (dueThisWeek) {
            return "DUE THIS WEEK";
        } else if (dueThisMonth) {
            return "DUE THIS MONTH";
        } else if (dueNextMonth) {
            return "DUE NEXT MONTH";
        }

        return null;
    }

    public final String getDueHeading() {
        if (dueToday) {
            return hostContext.getString(com.zaltevik.runmylife.R.string.heading_due_today);
        } else if (dueTomorrow) {
            return hostContext.getString(com.zaltevik.runmylife.R.string.heading_due_tomorrow);
        } else if (dueThisWeek) {
            return hostContext.getString(com.zaltevik.runmylife.R.string.heading_due_this_week);
        } else if (dueThisMonth) {
            return hostContext.getString(com.zaltevik.runmylife.R.string.heading_due_this_month);
        } else if (dueNextMonth) {
            return hostContext.getString(com.zaltevik.runmylife.R.string.heading_due_next_month);
        }

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resetTaskCursor();

        rootView = getView();
        if (rootView != null) {
            setupFabs();
            TextView emptyView = rootView.findViewById(android.R.id.empty);
            emptyView.setText(completedScreen ? getString(com.zaltevik.runmylife.R.string.no_tasks_completed_date) : getString(com.zaltevik.runmylife.R.string.no_tasks_today));
        }

        // The loader is started here only on first creation. onResume calls the loader manager
        // again on every resume.
        if (savedInstanceState == null) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        try {
            // callbacks is static, so every instance shares the activity attached last.
            callbacks = (TaskListCallbacks) ctx;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(ctx, " must implement Callbacks"));
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // Saved so onLoadFinished can restore the scroll position after the action reloads the
            // list.
            listScrollPosition = getListView().getFirstVisiblePosition();
            // Context item events reach every fragment of the activity. Tabs that are not visible
            // return false so the visible one handles the choice.
            if (!getUserVisibleHint()) {
                return false;
            }
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (menuInfo == null) {
                return false;
            }
            selectedPosition = menuInfo.position;
            // Guards against a position past the end of tasks, such as one taken from an older
            // list.
            if (selectedPosition >= tasks.size()) {
                return false;
            }
            selectedTaskId = ((Task) tasks.get(menuInfo.position)).getId();
            switch (item.getItemId()) {

                case com.zaltevik.runmylife.R.id.action_edit_task_today: {
                    callbacks.editTask(hostContext, selectedTaskId);
                    return true;
                }

                case com.zaltevik.runmylife.R.id.action_show_history_today: {
                    callbacks.showHistory(hostContext, selectedTaskId);
                    return true;
                }

                case com.zaltevik.runmylife.R.id.action_start_task_timer: {
                    DialogFragment frag = TimerFragment.newInstance(selectedTaskId);
                    frag.setCancelable(false);
                    frag.show(getChildFragmentManager(), "TimerFragment");
                    // This breaks rather than returning, so the result is whatever the superclass
                    // reports.
                    break;
                }

                case com.zaltevik.runmylife.R.id.action_skip_task_today: {
                    taskService.skipTaskToday(hostContext, ((Task) tasks.get(selectedPosition)));
                    return true;
                }

                case com.zaltevik.runmylife.R.id.action_complete_yesterday: {
                    completeOnYesterday();
                    callbacks.updateTaskList();
                    return true;
                }

                case com.zaltevik.runmylife.R.id.action_complete_choose_date: {
                    completeManually();
                    return true;
                }

                case com.zaltevik.runmylife.R.id.action_complete_today: {
                    completeNow();
                    return true;
                }

                case com.zaltevik.runmylife.R.id.action_delete_task: {
                    taskService.deleteTask(hostContext, (Task) tasks.get(selectedPosition), false, false);
                    return true;
                }
            }
            return super.onContextItemSelected(item);
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        hostContext = getActivity();
        masterListEnabled = UtilPreferenceService.getBooleanDefaultPreferences(hostContext, "prefs_master_list", true);
        tasks = new ArrayList();
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("tabPosition")) {
                tabPosition = args.getInt("tabPosition");
            }
            if (args.containsKey("count")) {
                tabCount = args.getInt("count");
            }

            if (args.containsKey("screen")) {
                screenName = args.getString("screen");
                if (screenName != null) {
                    // Each named screen forces a fixed tabPosition (0 Today, 1 Tomorrow, 2 This
                    // Week, 3 This Month, 4 Next Month) because onCreateLoader picks its query by
                    // that number. Exactly one due flag is left set.
                    switch (screenName) {

                        case "TODAY": {
                            tabPosition = 0;
                            dueToday = true;
                            dueTomorrow = false;
                            dueThisWeek = false;
                            dueThisMonth = false;
                            dueNextMonth = false;
                            break;
                        }

                        case "THIS_MONTH": {
                            tabPosition = 3;
                            dueToday = false;
                            dueTomorrow = false;
                            dueThisWeek = false;
                            dueThisMonth = true;
                            dueNextMonth = false;
                            break;
                        }

                        case "NEXT_MONTH": {
                            tabPosition = 4;
                            dueToday = false;
                            dueTomorrow = false;
                            dueThisWeek = false;
                            dueThisMonth = false;
                            dueNextMonth = true;
                            break;
                        }

                        case "THIS_WEEK": {
                            tabPosition = 2;
                            dueToday = false;
                            dueTomorrow = false;
                            dueThisWeek = true;
                            dueThisMonth = false;
                            dueNextMonth = false;
                            break;
                        }

                        case "TOMORROW": {
                            tabPosition = 1;
                            dueToday = false;
                            dueTomorrow = true;
                            dueThisWeek = false;
                            dueThisMonth = false;
                            dueNextMonth = false;
                            break;
                        }

                        // An unrecognised name keeps the tabPosition from args and marks a
                        // completed screen with no due flag.
                        default: {
                            dueToday = false;
                            dueTomorrow = false;
                            dueThisWeek = false;
                            dueThisMonth = false;
                            dueNextMonth = false;
                            completedScreen = true;
                            break;
                        }
                    }
                }
            } else {

                // Without a screen name this is a date tab. The one at tabCount - 2 becomes the
                // Today screen with screenOffset 1; all others become completed-history tabs whose
                // offset comes from screenCount. tabPosition and tabCount must already be read
                // from args for this test.
                if (tabPosition == tabCount - 2) {
                    screenName = "TODAY";
                    dueToday = true;
                    screenOffset = 1;
                    tabPosition = 0;
                } else {
                    if (args.containsKey("screenCount")) {
                        screenOffset = args.getInt("screenCount");
                    }
                    completedScreen = true;
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Kept in a static field so the date picker dialog can read it when a date is chosen.
        selectedTask = ((Task) tasks.get(info.position));
        String taskName = selectedTask.getName();
        if (taskName != null) {
            canSkip = false;
            canComplete = false;
            if (selectedTask.getLastDateSaving() != null && !selectedTask.getLastDateSaving().equals("Never")) {
                hasHistory = true;
            } else {
                hasHistory = false;
            }

            // The complete actions show only for unfinished tasks, skip only for unfinished
            // repeating ones (repeat number not 0), and delete only for finished ones. History
            // needs a last date other than "Never".
            notFinished = !selectedTask.isFinished();
            if (notFinished) {
                canSkip = selectedTask.getRepeatNumber() != 0;
                canComplete = true;
            }

            android.app.Activity activity = getActivity();
            if (activity != null) {
                activity.getMenuInflater().inflate(com.zaltevik.runmylife.R.menu.context_menu_today, menu);
            }

            menu.setHeaderTitle(taskName);
            menu.findItem(com.zaltevik.runmylife.R.id.action_show_history_today).setVisible(hasHistory);
            menu.findItem(com.zaltevik.runmylife.R.id.action_complete_today).setVisible(canComplete);
            menu.findItem(com.zaltevik.runmylife.R.id.action_complete_yesterday).setVisible(canComplete);
            menu.findItem(com.zaltevik.runmylife.R.id.action_complete_choose_date).setVisible(canComplete);
            menu.findItem(com.zaltevik.runmylife.R.id.action_skip_task_today).setVisible(canSkip);
            menu.findItem(com.zaltevik.runmylife.R.id.action_start_task_timer).setVisible(timingsEnabled);
            menu.findItem(com.zaltevik.runmylife.R.id.action_delete_task).setVisible(!notFinished);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Uri taskUri = RunMyLifeContentProvider.vTaskSelectUri;
        String selectionString;
        String sortOrder = null;
        // Date tabs without a screen name query selectedDate, set by getDateTitle, ordered by
        // category and then name.
        if (screenName == null) {
            selectionString = taskService.getCompletedOnSelection(hostContext, selectedDate);
            sortOrder = "category_id".concat(", ").concat("task_name");
        } else {
            switch (tabPosition) {

                case 1: {
                    selectionString = "";
                    // Tomorrow uses the due selection for tomorrow, minus one-off tasks (repeat
                    // number 0) whose next date is today.
                    selectionString = selectionString.concat(taskService.getDueSelection(hostContext, dateService.dateAdd(dateService.getCurrentDate(), 1))).concat(" and not (");
                    selectionString = selectionString.concat("task_next_date").concat(" = date('").concat(dateService.getCurrentDate()).concat("') and ");
                    selectionString = selectionString.concat("task_repeat_number").concat("= 0)");
                    selectionString = selectionString.concat(categoryService.getCategoryFilter(hostContext, "category_selected", Category.CATEGORY_USE_MASTER_LIST_ONLY));
                    UtilPreferenceService.hasPremiumFeatures(hostContext);
                    selectionString = selectionString.concat("");
                    break;
                }

                case 4: {
                    // unarchived tasks due between the first and last day of next month
                    String firstDayOfNextMonth = dateService.getFirstDayOfNextMonth();
                    String lastDayOfNextMonth = dateService.getLastDayOfNextMonth();
                    selectionString = "((task_archived = 0 and date(task_next_date) >= date('" + firstDayOfNextMonth + "') and date(task_next_date) <= date('" + lastDayOfNextMonth + "')))";
                    selectionString = selectionString.concat(categoryService.getCategoryFilter(hostContext, "category_selected", Category.CATEGORY_USE_MASTER_LIST_ONLY));
                    UtilPreferenceService.hasPremiumFeatures(hostContext);
                    selectionString = selectionString.concat("");
                    break;
                }

                case 3: {
                    selectionString = taskService.getDueSelection(hostContext, dateService.getLastDayOfMonth());
                    break;
                }

                case 2: {
                    // The stored preference is shifted by one and wrapped into 0 to 6: 0 becomes
                    // 1, 5 becomes 6, and 6 becomes 0.
                    int firstDayOfWeek = UtilPreferenceService.getIntegerPreferences(hostContext, "prefs_first_day_of_week", 0) + 1;
                    if (firstDayOfWeek > 6) {
                        firstDayOfWeek = 0;
                    }

                    selectionString = taskService.getDueSelection(hostContext, dateService.getLastDayOfWeek(firstDayOfWeek));
                    break;
                }

                case 0: {
                    selectionString = taskService.getTodaySelection(hostContext, true);
                    sortOrder = null;
                    break;
                }

                default: {
                    selectionString = taskService.getCompletedOnSelection(hostContext, selectedDate);
                    sortOrder = "category_id".concat(", ").concat("task_name");
                    break;
                }
            }
        }

        return new CursorLoader(hostContext, taskUri, null, selectionString, null, sortOrder);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (callbacks.isTabletLandscape()) {
            if (tabletToolbar != null) {
                Menu toolbarMenu = tabletToolbar.getMenu();
                if (toolbarMenu != null) {
                    toolbarMenu.findItem(com.zaltevik.runmylife.R.id.action_sort_tasks).setVisible(true);
                }
            }
        } else {
            menu.findItem(com.zaltevik.runmylife.R.id.action_sort_tasks).setVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltevik.runmylife.R.layout.fragment_item_list_2, container, false);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // A tap opens the same context menu as a long press.
        listView.showContextMenuForChild(view);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadFinished(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == com.zaltevik.runmylife.R.id.action_sort_tasks) {
                DialogFragment frag = SortTasksFragment.newInstance();
                frag.setCancelable(true);
                frag.show(getChildFragmentManager(), "SortingFragment");
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fabMenuOpen) {
            closeFabMenu();
        }

        if (actionMode != null) {
            actionMode.finish();
        }

        // Undoes onResume: the list goes back to single choice, the multi-choice listener is
        // removed and the context menu is unregistered, so a paused tab does not act on long
        // presses. onResume registers them again.
        AbsListView listView = getListView();
        if (listView != null) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            listView.setMultiChoiceModeListener(null);
            unregisterForContextMenu(listView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rootView == null) {
            rootView = getView();
        }

        // Called for its side effect: it refreshes selectedDate before the loader call below, so a
        // history tab queries its own day relative to the current date.
        if (completedScreen) {
            getDateTitle();
        }

        if (menuVisible) {
            updateTitle();
        }

        premiumEnabled = UtilPreferenceService.hasPremiumFeatures(hostContext);
        timingsEnabled = UtilPreferenceService.getBooleanDefaultPreferences(hostContext, "prefs_timings", true);
        showLastDate = UtilPreferenceService.getBooleanDefaultPreferences(hostContext, "prefs_show_last_date", true);
        showCompleted = UtilPreferenceService.getBooleanDefaultPreferences(hostContext, "prefs_show_completed", true);
        boolean newMasterListEnabled = UtilPreferenceService.getBooleanDefaultPreferences(hostContext, "prefs_master_list", true);
        // The FABs are rewired only when the master list setting changed since the last read.
        if (masterListEnabled != newMasterListEnabled) {
            masterListEnabled = newMasterListEnabled;
            setupFabs();
        }

        celebrationEnabled = UtilPreferenceService.getBooleanDefaultPreferences(hostContext, "prefs_celebration", true);
        if (celebrationEnabled) {
            celebrationBanner = UtilPreferenceService.getStringDefaultPreferences(hostContext, "prefs_celebration_banner", hostContext.getString(com.zaltevik.runmylife.R.string.title_banner_text_default));
        }

        callbacks.setTitle(hostContext.getString(com.zaltevik.runmylife.R.string.app_name));
        AbsListView listView = getListView();
        // Multi-select needs both the multi-select and premium features.
        if (UtilPreferenceService.hasMultiSelectFeatures(hostContext)) {
            if (UtilPreferenceService.hasPremiumFeatures(hostContext)) {
                listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
                listView.setMultiChoiceModeListener(multiChoiceListener);
            }
        }

        registerForContextMenu(listView);
        getLoaderManager().restartLoader(0, null, this);
        if (getUserVisibleHint()) {
            callbacks.hideSearchView();
        }
    }

    /**
     * Rebuilds taskCursor and tasks from the loaded rows. resetTaskCursor closes the old cursor
     * and installs a fresh adapter, so rows are never appended to the previous load. A null cursor
     * leaves the list unchanged, and the listed exceptions are logged and swallowed.
     */
    public void onLoadFinished(Loader loader, Cursor cursor) {
        if (cursor != null) {
            try {
                if (adapter != null) {
                    resetTaskCursor();
                    tasks.clear();
                }

                // Restores the position saved when a context action was chosen.
                getListView().setSelection(listScrollPosition);
                populateTaskList(cursor);
                if (adapter != null) {
                    adapter.setShowCompleted(showCompleted);
                    adapter.setShowLastDate(showLastDate);
                    adapter.setShowTimerNotes(timingsEnabled);
                    adapter.swapCursor(taskCursor);
                    adapter.notifyDataSetChanged();
                }
            } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    public final void populateTaskList(Cursor cursor) {
        int overdueTimeSeconds = 0;
        int noDueDateTimeSeconds = 0;
        int todayTimeSeconds = 0;
        int completedTimeSeconds = 0;
        int allTimeSeconds = 0;
        String titleHeader = getString(com.zaltevik.runmylife.R.string.completed);
        ArrayList overdue = new ArrayList();
        ArrayList today = new ArrayList();
        ArrayList noDueDate = new ArrayList();
        ArrayList completed = new ArrayList();
        completedHidden = false;
        if (cursor.moveToFirst()) {
            do {
                Task task = new Task(ErrorMessages.getInteger(cursor, "_id"), cursor.getString(cursor.getColumnIndexOrThrow("task_name")), cursor.getString(cursor.getColumnIndexOrThrow("task_start_date")), cursor.getString(cursor.getColumnIndexOrThrow("task_next_date")), cursor.getString(cursor.getColumnIndexOrThrow("task_last_date")), ErrorMessages.getInteger(cursor, "task_repeat_number"), cursor.getString(cursor.getColumnIndexOrThrow("task_repeat_frequency")), cursor.getString(cursor.getColumnIndexOrThrow("task_repeat_text")), cursor.getString(cursor.getColumnIndexOrThrow("task_repeat_type")), ErrorMessages.getInteger(cursor, "category_id"), ErrorMessages.getInteger(cursor, "task_archived"), ErrorMessages.getInteger(cursor, "master_list_id"), ErrorMessages.getInteger(cursor, "task_average_time"), cursor.getString(cursor.getColumnIndexOrThrow("task_days")), ErrorMessages.getInteger(cursor, "task_day"), cursor.getString(cursor.getColumnIndexOrThrow("task_times")), cursor.getString(cursor.getColumnIndexOrThrow("task_time")), ErrorMessages.getInteger(cursor, "task_parent_task_id"), ErrorMessages.getInteger(cursor, "task_history_task_id"), cursor.getString(cursor.getColumnIndexOrThrow("category_name")), cursor.getString(cursor.getColumnIndexOrThrow("category_colour_hex_code")), cursor.getString(cursor.getColumnIndexOrThrow("category_code")), cursor.getInt(cursor.getColumnIndexOrThrow("category_order")));
                if (completedScreen) {
                    task.setHeader(titleHeader);
                    // Only positive average times count toward totals, here and in each section
                    // below.
                    if (task.getAverageTimeSeconds() > 0) {
                        allTimeSeconds += task.getAverageTimeSeconds();
                    }
                } else {
                    if (task.isOverdue()) {
                        // A copy is stored so headers set later on the original task do not change
                        // the overdue entry.
                        overdue.add(new Task(task));
                        if (task.getAverageTimeSeconds() > 0) {
                            overdueTimeSeconds += task.getAverageTimeSeconds();
                        }
                    }

                    // Because && binds tighter than ||, a task joins this section either when it
                    // is due today and unfinished, or, on any screen other than Today, whenever it
                    // is not overdue. So on the Tomorrow, This Week and month screens every
                    // non-overdue row lands here.
                    if (task.isDueToday() && !task.isFinished() || !dueToday && !task.isOverdue()) {
                        today.add(task);
                        if (task.getAverageTimeSeconds() > 0) {
                            todayTimeSeconds += task.getAverageTimeSeconds();
                        }
                    }

                    if (task.hasNoDueDateNotCompletedOrCompletedNotFinished()) {
                        if (task.isCompletedToday()) {
                            Task copy = new Task(task);
                            copy.setHeader("");
                            noDueDate.add(copy);
                            tasks.add(copy);
                        } else {
                            noDueDate.add(task);
                        }

                        if (task.getAverageTimeSeconds() > 0) {
                            noDueDateTimeSeconds += task.getAverageTimeSeconds();
                        }

                    }

                    if (dueToday && task.isCompletedToday()) {
                        if (showCompleted) {
                            // When the next and last dates are equal, the header goes on a copy
                            // and the original row keeps its header. Otherwise the original task
                            // itself is relabelled.
                            if (task.getNextDateSaving() != null && task.getLastDateSaving() != null && task.getNextDateSaving().equals(task.getLastDateSaving())) {
                                Task copy = new Task(task);
                                copy.setHeader("COMPLETED TODAY");
                                completed.add(copy);
                                tasks.add(copy);
                                if (task.getAverageTimeSeconds() > 0) {
                                    completedTimeSeconds += task.getAverageTimeSeconds();
                                }

                            } else {
                                task.setHeader("COMPLETED TODAY");
                                completed.add(task);
                                if (task.getAverageTimeSeconds() > 0) {
                                    completedTimeSeconds += task.getAverageTimeSeconds();
                                }
                            }
                        } else {
                            completedHidden = true;
                        }
                    }
                }

                // With showCompleted off, tasks completed today are left out of the rows, except
                // on the completed screen, where every row is a completion.
                if (!showCompleted) {
                    if (!task.isCompletedToday() || completedScreen) {
                        tasks.add(task);
                    }
                } else {
                    tasks.add(task);
                }
            } while (cursor.moveToNext());
        }

        if (!completedScreen) {
            ArrayList sectionedTasks = new ArrayList();
            if (!noDueDate.isEmpty()) {
                // The same preference is read again below, so the no-due section lands either
                // first or after the due and overdue sections, never twice.
                if (UtilPreferenceService.getBooleanDefaultPreferences(hostContext, "prefs_no_due_date_first", true)) {
                    sectionedTasks.addAll(addSection(noDueDate, noDueDateTimeSeconds, hostContext.getString(com.zaltevik.runmylife.R.string.blank_due_date_upper), "NO DUE DATE", 0, 0));
                }
            }

            if (UtilPreferenceService.getBooleanDefaultPreferences(hostContext, "prefs_due_tasks_first", true)) {
                // positionTotal is the running size of sectionedTasks, so each header's index matches
                // its row. For example, a no-due section with 3 tasks occupies 0 to 3, and the
                // next header sits at 4.
                sectionedTasks.addAll(addSection(today, todayTimeSeconds, getDueHeading(), getDueSectionName(), 2, sectionedTasks.size()));
                sectionedTasks.addAll(addSection(overdue, overdueTimeSeconds, hostContext.getString(com.zaltevik.runmylife.R.string.overdue), "OVERDUE", 1, sectionedTasks.size()));
            } else {
                sectionedTasks.addAll(addSection(overdue, overdueTimeSeconds, hostContext.getString(com.zaltevik.runmylife.R.string.overdue), "OVERDUE", 1, sectionedTasks.size()));
                sectionedTasks.addAll(addSection(today, todayTimeSeconds, getDueHeading(), getDueSectionName(), 2, sectionedTasks.size()));
            }

            if (!noDueDate.isEmpty()) {
                if (!UtilPreferenceService.getBooleanDefaultPreferences(hostContext, "prefs_no_due_date_first", true)) {
                    sectionedTasks.addAll(addSection(noDueDate, noDueDateTimeSeconds, hostContext.getString(com.zaltevik.runmylife.R.string.blank_due_date_upper), "NO DUE DATE", 0, sectionedTasks.size()));
                }
            }

            if (!completed.isEmpty()) {
                if (showCompleted) {
                    sectionedTasks.addAll(addSection(completed, completedTimeSeconds, hostContext.getString(com.zaltevik.runmylife.R.string.completed_today), "COMPLETED TODAY", 3, sectionedTasks.size()));
                }
            }

            // The rows added to tasks in the loop are replaced here by the sectioned list, which
            // is what the cursor holds.
            tasks.clear();
            tasks.addAll(sectionedTasks);
        } else {

            // On the completed screen every row is a completion, so the header reads n/n, for
            // example "(4/4)". Header row 0 is written before the task rows to match sectionedTasks.
            int tasksSize = tasks.size();
            if (tasksSize > 0) {

                ArrayList sectionedTasks = new ArrayList();
                Task header = new Task("COMPLETED");
                sectionedTasks.add(header);
                if (adapter != null) {
                    adapter.setCompletedHeader(getString(com.zaltevik.runmylife.R.string.completed) + " (" + tasksSize + "/" + tasksSize + ")");
                    if (timingsEnabled) {
                        adapter.setCompletedTimeHeader(taskService.formatTime(hostContext, allTimeSeconds));
                    }

                }

                addHeaderRow(header, 0);
                addTaskRows(tasks);
                sectionedTasks.addAll(tasks);
                tasks.clear();
                tasks.addAll(sectionedTasks);
            }
        }

        if (celebrationEnabled && celebrationBanner != null) {
            // The banner shows only when nothing is left overdue, due or undated and something was
            // completed today, whether listed or hidden by prefs_show_completed.
            if (overdue.size() == 0 && today.size() == 0 && noDueDate.size() == 0 && (completed.size() > 0 || completedHidden)) {
                if (rootView != null) {
                    TextView tasksFinished = rootView.findViewById(com.zaltevik.runmylife.R.id.tasks_finished);
                    tasksFinished.setText(celebrationBanner);
                    tasksFinished.setVisibility(View.VISIBLE);
                }
            } else {
                if (rootView != null) {
                    TextView tasksFinished = rootView.findViewById(com.zaltevik.runmylife.R.id.tasks_finished);
                    tasksFinished.setVisibility(View.GONE);
                }
            }
        } else {
            if (rootView != null) {
                TextView tasksFinished = rootView.findViewById(com.zaltevik.runmylife.R.id.tasks_finished);
                tasksFinished.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs rootView. With the master list on, the main and second FABs go through
     * TodayFabClickListener and the third adds a task; otherwise the main FAB adds a task
     * directly.
     */
    public final void setupFabs() {
        mainFab = rootView.findViewById(com.zaltevik.runmylife.R.id.fab);
        if (masterListEnabled) {
            secondaryFabLayout = rootView.findViewById(com.zaltevik.runmylife.R.id.fab_layout_2);
            tertiaryFabLayout = rootView.findViewById(com.zaltevik.runmylife.R.id.fab_layout_3);
            secondFab = rootView.findViewById(com.zaltevik.runmylife.R.id.fab2);
            FloatingActionButton fab3 = rootView.findViewById(com.zaltevik.runmylife.R.id.fab3);
            mainFab.setOnClickListener(new TodayFabClickListener(this, 0));
            fab3.setOnClickListener(new AddTaskClickListener(2));
            secondFab.setOnClickListener(new TodayFabClickListener(this, 1));
        } else {
            rootView.findViewById(com.zaltevik.runmylife.R.id.fab).setOnClickListener(new AddTaskClickListener(3));
            mainFab.setVisibility(View.VISIBLE);
        }
    }

    public final void completeNow() {
        try {
            // -1 means no task was chosen. The task is re-read from tasks by position; if the list
            // shrank, the IndexOutOfBoundsException is logged and nothing is completed.
            if (selectedTaskId != null && selectedTaskId != -1) {
                selectedTask = ((Task) tasks.get(selectedPosition));
                completeTaskToday(selectedTask);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            menuVisible = true;
            // getString needs an attached fragment, so the title is left for onResume when the
            // fragment is not yet added.
            if (isAdded()) {
                updateTitle();
            }

            if (callbacks != null) {
                callbacks.setNavDrawer("today");
            }
        } else {
            // Hiding a tab closes its FAB menu and any open action mode.
            menuVisible = false;
            if (fabMenuOpen) {
                closeFabMenu();
            }

            if (actionMode != null) {
                actionMode.finish();
            }

        }
    }

    /**
     * Records a completion dated today. One-off tasks (repeat number 0) are then passed to
     * finishOneOffTask, and the completion counts toward the ad counter.
     */
    public final void completeTaskToday(Task task) {
        String completedDate = dateService.getCurrentDate();
        Task newTask = taskService.completeOrSkipTask(hostContext, task.getId(), task.getHistoryTaskId(), completedDate, false, "C");
        if (newTask != null) {
            if (newTask.getRepeatNumber().equals(0)) {
                taskService.finishOneOffTask(hostContext, newTask);
            }

            trackCompletedTasks(1);
            if (taskService.getDueTaskCount(hostContext) == 0) {
                UtilStaticService.dismissNotification(hostContext);
            }
        }
    }

    public final void completeOnYesterday() {
        try {
            if (selectedTaskId != null && selectedTaskId != -1) {
                selectedTask = ((Task) tasks.get(selectedPosition));
                completeTaskYesterday(selectedTask);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public final void completeTaskYesterday(Task task) {
        if (task != null) {
            Calendar cal = Calendar.getInstance();
            int yesterdayYear = cal.get(Calendar.YEAR);
            int yesterdayMonth = cal.get(Calendar.MONTH);
            int yesterdayDay = cal.get(Calendar.DAY_OF_MONTH) - 1;
            String completedDate = dateService.formatDateForSaving(yesterdayYear, yesterdayMonth, yesterdayDay);
            Task newTask = taskService.completeOrSkipTask(hostContext, task.getId(), task.getHistoryTaskId(), completedDate, false, "C");
            if (newTask.getRepeatNumber() != null) {
                if (newTask.getRepeatNumber().equals(0)) {
                    // Unlike completeTaskToday, a one-off task is only passed to finishOneOffTask
                    // here when prefs_auto_finish is on.
                    if (UtilPreferenceService.getBooleanDefaultPreferences(hostContext, "prefs_auto_finish", true)) {
                        taskService.finishOneOffTask(hostContext, newTask);
                    }
                }
            }

            trackCompletedTasks(1);
            if (taskService.getDueTaskCount(hostContext) == 0) {
                UtilStaticService.dismissNotification(hostContext);
            }
        }
    }

    /**
     * The adapter takes dueToday and completedScreen at construction, so onCreate must have set
     * them first. tasks and the cursor always start empty together.
     */
    public final void resetTaskCursor() {
        if (taskCursor != null) {
            taskCursor.close();
        }

        tasks = new ArrayList();
        taskCursor = new MatrixCursor(cursorColumns);
        adapter = new TodayTaskListAdapter(hostContext, taskCursor, dueToday, completedScreen);
        setListAdapter(adapter);
    }

    /**
     * The title is the screen label plus its day or month, followed by the filtered label when a
     * category filter applies. It goes to toolbar2 in tablet landscape and to task_date otherwise.
     * Nothing happens before callbacks is set.
     */
    public final void updateTitle() {
        if (callbacks != null) {
            if (dueToday) {
                title = getString(com.zaltevik.runmylife.R.string.today);
                appendDayOfWeek(dateService.getCurrentDate(), false);
            } else if (dueTomorrow) {
                title = getString(com.zaltevik.runmylife.R.string.title_screen_tomorrow);
                appendDayOfWeek(dateService.dateAdd(dateService.getCurrentDate(), 1), false);
            } else if (dueThisWeek) {
                title = getString(com.zaltevik.runmylife.R.string.title_screen_this_week);
                int firstDayOfWeek = UtilPreferenceService.getIntegerPreferences(hostContext, "prefs_first_day_of_week", 0) + 1;
                if (firstDayOfWeek > 6) {
                    firstDayOfWeek = 0;
                }

                appendDayOfWeek(dateService.getLastDayOfWeek(firstDayOfWeek), true);
            } else if (dueThisMonth) {
                title = getString(com.zaltevik.runmylife.R.string.title_screen_this_month);
                String month = dateService.getMonth(dateService.getLastDayOfMonth());
                if (month != null) {
                    title = title + " - ";
                    title = title + month;
                }

            } else if (dueNextMonth) {
                title = getString(com.zaltevik.runmylife.R.string.title_screen_next_month);
                String month = dateService.getMonth(dateService.getFirstDayOfNextMonth());
                if (month != null) {
                    title = title + " - ";
                    title = title + month;
                }
            } else {
                title = getDateTitle();
            }

            if (hostContext != null) {
                if (categoryService.isFiltered(hostContext, "category_selected", Category.CATEGORY_USE_MASTER_LIST_ONLY)) {
                    title = title + " - ";
                    title = title + getString(com.zaltevik.runmylife.R.string.filtered);
                }
            }

            if (callbacks.isTabletLandscape()) {
                if (tabletToolbar == null) {
                    android.app.Activity activity = getActivity();
                    if (activity != null) {
                        tabletToolbar = activity.findViewById(com.zaltevik.runmylife.R.id.toolbar2);
                    }
                }

                if (tabletToolbar != null) {
                    tabletToolbar.setTitleTextColor(MyApplication.getTitleTextColor(hostContext));
                    if (title != null) {
                        tabletToolbar.setTitle(title);
                    }
                }
            } else {
                if (rootView == null) {
                    rootView = getView();
                }

                if (rootView != null) {
                    TextView taskDate = rootView.findViewById(com.zaltevik.runmylife.R.id.task_date);
                    taskDate.setVisibility(View.VISIBLE);
                    taskDate.setText(title);
                }
            }
        }
    }

    /**
     * Premium users are not counted. Result 1 shows an interstitial once the running count exceeds
     * 10, that is from the eleventh completion, and then resets the count. Result 2 shows one and
     * resets whatever the count. Any other value only counts.
     */
    public final void trackCompletedTasks(int tasksCompleted) {
        if (!premiumEnabled) {
            int currentCount = UtilPreferenceService.getIntegerPreferences(hostContext, "completed_tasks_count", 0);
            currentCount = currentCount + tasksCompleted;
            UtilPreferenceService.setIntegerPreference(hostContext, "completed_tasks_count", currentCount);
            int showAd = dateService.showAdAgain(hostContext);
            if (showAd == 1) {
                System.out.println("Show Ad is true, completed Count is: " + currentCount);
                if (currentCount > 10) {
                    UtilPreferenceService.setIntegerPreference(hostContext, "completed_tasks_count", 0);
                    callbacks.showInterstitialAd();
                }
            } else {
                if (showAd == 2) {
                    System.out.println("Show Ad is true, more than 24 hours, completed Count is: " + currentCount);
                    UtilPreferenceService.setIntegerPreference(hostContext, "completed_tasks_count", 0);
                    callbacks.showInterstitialAd();
                } else {
                    System.out.println("Show Ad is false, less than 20 minutes, completed Count is: " + currentCount);
                }
            }
        }
    }

    /**
     * The values go to static fields because the static nested dialog fragment reads them in
     * onCreateDialog.
     */
    public final void showCompletionDatePicker(boolean multiMode) {
        String currentDate = dateService.getCurrentDate();
        // This assumes getCurrentDate returns yyyy-MM-dd: characters 0-4 are the year, 5-7 the
        // month and 8-10 the day. DatePickerDialog months start at 0, so month 03 becomes 2.
        datePickerYear = Integer.parseInt(currentDate.substring(0, 4));
        datePickerMonth = Integer.parseInt(currentDate.substring(5, 7)) - 1;
        datePickerDay = Integer.parseInt(currentDate.substring(8, 10));
        CompletionDatePickerFragment dialogFragment = new CompletionDatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("multi-mode", multiMode);
        bundle.putString("completion-type", "C");
        dialogFragment.setArguments(bundle);
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            dialogFragment.show(fm, "datePicker");
        }

    }

    public final void completeManually() {
        try {
            if (selectedTaskId != null && selectedTaskId != -1) {
                selectedTask = (Task) tasks.get(selectedPosition);
                showCompletionDatePicker(false);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a completion date for the static selectedTask or, in multi-mode, for every task in
     * multiSelectedTasks. Dates after today are refused.
     */
    public static class CompletionDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        public FragmentActivity hostActivity;
        public boolean multiMode = false;
        public String completionType = null;
        public final UtilDateService dateService = new UtilDateService();
        public final TaskServiceImpl taskService = new TaskServiceImpl();

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            if (args != null) {
                multiMode = args.getBoolean("multi-mode");
                completionType = args.getString("completion-type");
            }

            hostActivity = getActivity();
            return new DatePickerDialog(hostActivity, this, datePickerYear, datePickerMonth, datePickerDay);
        }

        @Override
        public final void onDateSet(DatePicker view, int year, int month, int day) {
            // Ignores the callback unless the picker is still on screen.
            if (view.isShown()) {
                String completedDate = dateService.formatDateForSaving(year, month, day);
                long daysFromToday = dateService.daysFromToday(completedDate);
                // A negative value means a date after today: nothing is recorded and the
                // dialog_future_date message appears instead.
                if (daysFromToday >= 0) {
                    int completedCount = 1;
                    if (multiMode) {
                        completedCount = multiSelectedTasks.size();
                        taskService.completeTasks(hostActivity, multiSelectedTasks, completedDate);
                        // Cleared after use so the next multi-select starts empty. The counter
                        // below grows by the number completed.
                        multiSelectedTasks.clear();
                    } else {
                        Task newTask = taskService.completeOrSkipTask(hostActivity, selectedTask.getId(), selectedTask.getHistoryTaskId(), completedDate, true, completionType);
                        if (newTask.getRepeatNumber().equals(0)) {
                            taskService.finishOneOffTask(hostActivity, newTask);
                        }

                        if (taskService.getDueTaskCount(hostActivity) == 0) {
                            UtilStaticService.dismissNotification(hostActivity);
                        }

                        selectedTask = newTask;
                    }

                    // This path adds to completed_tasks_count directly, without the ad check in
                    // trackCompletedTasks.
                    int completedTaskCount = UtilPreferenceService.getIntegerPreferences(requireContext(), "completed_tasks_count", 0);
                    completedTaskCount = completedCount + completedTaskCount;
                    UtilPreferenceService.setIntegerPreference(requireContext(), "completed_tasks_count", completedTaskCount);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                    builder.setMessage(com.zaltevik.runmylife.R.string.dialog_future_date).setCancelable(true).setPositiveButton(com.zaltevik.runmylife.R.string.cancel, new DialogCancelListener(26));
                    builder.create().show();
                }
            }
        }
    }
}
