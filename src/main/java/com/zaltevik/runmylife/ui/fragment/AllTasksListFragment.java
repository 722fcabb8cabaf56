/*
 * Shows every non-archived task in a list that a CursorLoader fills from the content provider,
 * filtered by the saved category selection and by the search box, and lets the user act on a row
 * through a context menu: complete it today, yesterday or on a chosen date, skip it, edit it, see
 * its history or start a timer. onLoadFinished rebuilds the tasks list in cursor order, so a list
 * position is also an index into tasks, and the context menu uses that index. Static fields carry
 * the chosen task, the multi-selected tasks and the picker's starting date to the nested
 * DatePickerFragment. showDatePicker must fill those date fields before the dialog is created.
 * Each completion is counted in a preference that decides when an interstitial ad is shown.
 */
package com.zaltevik.runmylife.ui.fragment;

import support.StringUtil;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import closelisteners.FabMenuHider;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import app.callbacks.AddTaskClickListener;
import app.callbacks.FabClickListener;
import app.callbacks.TaskListHost;
import app.callbacks.TaskMultiChoiceListener;
import app.listeners.DialogCancelListener;

import app.fields.DaysFieldClickListener;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zaltevik.runmylife.MyApplication;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.adapter.AllTasksListAdapter;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;
import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.service.TaskShareServiceImpl;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;
import com.zaltevik.runmylife.util.UtilStaticService;

import util.ErrorMessages;

import java.util.ArrayList;
import java.util.Calendar;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import closelisteners.MenuCloseListener;

/**
 * The host activity must implement TaskListHost, and onAttach enforces this. onPause and onResume
 * switch the list's context menu and multi-choice mode off and back on, so that the two always
 * change together.
 */
public class AllTasksListFragment extends ListFragment implements LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    /**
     * Static so that DatePickerFragment can read it and replace it with the task returned after
     * completion. The context menu and each "selected" action set it before it is used.
     */
    public static Task selectedTask;
    /**
     * Set in onAttach and shared by every instance and by the nested picker, so it always points
     * to the most recently attached host.
     */
    public static TaskListHost taskListHost;
    public final TaskServiceImpl taskService = new TaskServiceImpl();
    public final CategoryServiceImpl categoryService = new CategoryServiceImpl();
    public final UtilDateService dateService = new UtilDateService();
    public final TaskShareServiceImpl taskShareService = new TaskShareServiceImpl();
    public final ArrayList tempList = new ArrayList<>();
    public AllTasksListAdapter adapter;
    public FragmentActivity activity;
    public FragmentManager childFragmentManager;
    public MenuItem searchItem;
    public SearchView searchView = null;
    public boolean menuVisible = false;
    public Menu optionsMenu;
    public TextView titleView;

    public FloatingActionButton fab, masterListFab;
    public View masterListFabLayout, addTaskFabLayout;
    public View rootView;
    /**
     * Rebuilt on each load in the same order as the cursor rows, so tasks.get(position) is the
     * task shown at that list position.
     */
    public ArrayList<Task> tasks;
    public Toolbar toolbar;
    public boolean fabOpen = false;

    /**
     * -1 means no row has been chosen. The completeXSelected and chooseDate methods do nothing
     * while it is -1 or null.
     */
    public static Integer selectedTaskId = -1;
    /**
     * The list position of the row picked from the context menu. It can go stale after a reload
     * shortens the list, and the callers catch the IndexOutOfBoundsException that follows.
     */
    public int selectedPosition;
    /**
     * Saved whenever a context-menu action runs, then restored with setSelection in
     * onLoadFinished, so the list keeps its scroll place after the data reloads.
     */
    public int firstVisiblePosition;

    public boolean hasHistory = false;
    public boolean canComplete = false;
    public boolean canSkip = false;
    public boolean showLastDate = true;
    public boolean showTimerNotes = false;
    /**
     * Together with selectedYear and selectedDay, holds the date the DatePickerFragment dialog
     * opens at. showDatePicker sets them. The month is 0-based.
     */
    public static int selectedMonth;
    public static int selectedYear;
    public static int selectedDay;
    /**
     * The current filter. It is null after setMenuVisibility hides the page, and onCreateLoader
     * and updateTitle both treat null the same as empty.
     */
    public String searchQuery = "";
    /**
     * The last filter the loader was restarted for. onQueryTextChange compares against it, so
     * retyping the same text does not reload.
     */
    public String lastQuery = "";
    public boolean hasPremium;
    /**
     * The rows checked in multi-select; the action mode empties it when it ends.
     */
    public static final ArrayList selectedTasks = new ArrayList<>();
    /**
     * Filled by multi-select and used by DatePickerFragment in multi mode, which completes every
     * entry and then clears the list.
     */
    public static final ArrayList multiSelectedTasks = new ArrayList<>();
    /**
     * Checks every row as soon as multi-select starts; off unless set.
     */
    public boolean selectAllWhenStarting = false;
    /**
     * The active multi-select mode, if there is one. It is finished when the page is hidden, so a
     * selection never outlives its page.
     */
    public ActionMode actionMode;
    public boolean useMasterList;
    public final TaskMultiChoiceListener multiChoiceListener = new TaskMultiChoiceListener(this);
    public Resources resources;

    public AllTasksListFragment() {
    }

    public static AllTasksListFragment newInstance() {
        return new AllTasksListFragment();
    }

    /**
     * Returns the buttons to the closed state. The main button turns back 180 degrees, animated
     * only on API 21 and up, and the two extra layouts slide to their closed offsets. masterListFab is null
     * unless the master list layout was set up, and then nothing is animated.
     */
    public final void collapseFab() {
        fabOpen = false;
        if (masterListFab != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The rotation is skipped below API 21, but the layouts still slide and the icon
                // is still reset.
                fab.animate().rotationBy(-180f);
            }
            if (resources == null) resources = getResources();
            masterListFabLayout.animate().translationY(resources.getDimension(R.dimen.master_list_fab_close));
            addTaskFabLayout.animate().translationY(resources.getDimension(R.dimen.master_list_add_task_close));

            // Posted 400 ms later, so it runs after the slide animations have started instead of
            // cutting them off.
            new Handler().postDelayed(new FabMenuHider(this, 16), 400);
            fab.setImageResource(R.drawable.ic_action_add);
        }
    }

    public final void addTasksFromCursor(Cursor cursor) {
        // Reads rows from the first one, so it does not depend on where an earlier consumer left
        // the cursor. An empty cursor adds nothing. Any missing column makes getColumnIndexOrThrow
        // throw IllegalArgumentException, which onLoadFinished catches, leaving tasks only partly
        // filled.
        if (cursor.moveToFirst()) {
            do {
                tasks.add(new Task(ErrorMessages.getInteger(cursor, "_id"), cursor.getString(cursor.getColumnIndexOrThrow("task_name")), cursor.getString(cursor.getColumnIndexOrThrow("task_start_date")), cursor.getString(cursor.getColumnIndexOrThrow("task_next_date")), cursor.getString(cursor.getColumnIndexOrThrow("task_last_date")), ErrorMessages.getInteger(cursor, "task_repeat_number"), cursor.getString(cursor.getColumnIndexOrThrow("task_repeat_frequency")), cursor.getString(cursor.getColumnIndexOrThrow("task_repeat_text")), cursor.getString(cursor.getColumnIndexOrThrow("task_repeat_type")), ErrorMessages.getInteger(cursor, "category_id"), ErrorMessages.getInteger(cursor, "task_archived"), ErrorMessages.getInteger(cursor, "master_list_id"), ErrorMessages.getInteger(cursor, "task_average_time"), cursor.getString(cursor.getColumnIndexOrThrow("task_days")), ErrorMessages.getInteger(cursor, "task_day"), cursor.getString(cursor.getColumnIndexOrThrow("task_times")), cursor.getString(cursor.getColumnIndexOrThrow("task_time")), ErrorMessages.getInteger(cursor, "task_parent_task_id"), ErrorMessages.getInteger(cursor, "task_history_task_id"), cursor.getString(cursor.getColumnIndexOrThrow("category_name")), cursor.getString(cursor.getColumnIndexOrThrow("category_colour_hex_code")), cursor.getString(cursor.getColumnIndexOrThrow("category_code")), cursor.getInt(cursor.getColumnIndexOrThrow("category_order"))));
            } while (cursor.moveToNext());
        }
        // The title shows tasks.size(), so it is refreshed after the list is refilled, but only
        // while this page's menu is visible.
        if (menuVisible) {
            updateTitle();
        }
    }

    public final void setupFab() {
        fab = rootView.findViewById(R.id.fab);
        // With the master list on, the main button opens a small menu holding two more buttons,
        // and collapseFab later animates those layouts. With it off, the main button adds a task
        // directly. masterListFab keeps whatever value it had before.
        if (useMasterList) {
            masterListFabLayout = rootView.findViewById(R.id.fab_layout_2);
            addTaskFabLayout = rootView.findViewById(R.id.fab_layout_3);
            masterListFab = rootView.findViewById(R.id.fab2);
            FloatingActionButton addTaskFab = rootView.findViewById(R.id.fab3);

            fab.setOnClickListener(new FabClickListener(this, 0));
            addTaskFab.setOnClickListener(new AddTaskClickListener(0));
            masterListFab.setOnClickListener(new FabClickListener(this, 1));
        } else {

            fab.setOnClickListener(new AddTaskClickListener(1));

            fab.setVisibility(View.VISIBLE);
        }
    }

    public final void chooseDateForSelected() {
        try {
            // selectedTaskId is an Integer, so the null test must come before the comparison with
            // -1, which unboxes it.
            if (selectedTaskId != null && selectedTaskId != -1) {
                selectedTask = tasks.get(selectedPosition);
                showDatePicker(false);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public final void completeTodaySelected() {
        try {
            if (selectedTaskId != null && selectedTaskId != -1) {
                selectedTask = tasks.get(selectedPosition);
                completeTodayTask(selectedTask);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes the task as of getCurrentDate. The "C" is the same code that showDatePicker passes
     * to the picker as its completion type. Afterwards, one completion is counted toward the ad
     * counter.
     */
    public final void completeTodayTask(Task task) {
        String date = dateService.getCurrentDate();
        Integer historyTaskId = task.getHistoryTaskId();
        if (historyTaskId == null || historyTaskId == 0) {
            System.out.println("============================ history task id is null or zero -=======================================");
        }
        Task changedTask = taskService.completeOrSkipTask(activity, task.getId(), task.getHistoryTaskId(), date, false, "C");
        // A repeat number of 0 passes the changed task to finishOneOffTask before the count is
        // updated.
        if (changedTask.getRepeatNumber().equals(0)) {
            taskService.finishOneOffTask(activity, changedTask);
        }
        onTasksCompleted(1);
        // The notification is dismissed once no task is due.
        if (taskService.getDueTaskCount(activity) == 0) {
            UtilStaticService.dismissNotification(activity);
        }
    }

    public final void completeYesterdaySelected() {
        try {
            if (selectedTaskId != null && selectedTaskId != -1) {
                selectedTask = tasks.get(selectedPosition);
                completeYesterdayTask(selectedTask);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The tablet-landscape branch puts this fragment's search into the activity's second
        // toolbar, toolbar2, instead of the options menu. onCreateOptionsMenu handles only the
        // other layouts.
        super.onActivityCreated(savedInstanceState);

        if (taskListHost != null) {

            if (taskListHost.isTabletLandscape()) {
                FragmentActivity hostActivity = getActivity();
                if (hostActivity != null) {
                    toolbar = hostActivity.findViewById(R.id.toolbar2);
                }
                if (toolbar != null) {
                    if (optionsMenu == null) {
                        optionsMenu = toolbar.getMenu();
                    }
                    // menu_search is inflated into toolbar2 only when the toolbar lacks the search
                    // item. toolbar.getMenu returns the same Menu that inflateMenu fills, so the
                    // second findItem finds the new item.
                    if (searchItem == null && optionsMenu != null) {
                        searchItem = optionsMenu.findItem(R.id.action_search);
                        if (searchItem == null) {
                            toolbar.inflateMenu(R.menu.menu_search);

                            toolbar.setTitleTextColor(MyApplication.getToolbarTextColor(activity));

                            searchItem = optionsMenu.findItem(R.id.action_search);
                        }
                    }
                    // The item is hidden first and shown again only if this page is visible to the
                    // user. setMenuVisibility keeps it in step afterwards.
                    if (searchItem != null && searchItem.isVisible()) {
                        searchItem.setVisible(false);
                    }
                    if (searchView == null) {

                        if (hostActivity != null) {
                            searchView = new SearchView(hostActivity);
                        }

                        if (searchView != null) {
                            searchView.setOnQueryTextListener(this);
                            searchItem.setActionView(searchView);
                            if (getUserVisibleHint()) {
                                searchItem.setVisible(true);
                            }
                        }
                    }
                    if (optionsMenu != null) {
                        // On this layout the sort item and the search item take turns: sort is
                        // hidden while this page's search shows, and setMenuVisibility flips both.
                        optionsMenu.findItem(R.id.action_sort_tasks).setVisible(false);
                    }
                    if (titleView != null) {
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        rootView = getView();
        if (rootView != null) {
            titleView = rootView.findViewById(R.id.task_date);
            setupFab();
            TextView empty = rootView.findViewById(android.R.id.empty);
            empty.setText(getString(R.string.no_tasks_today));
        }
        // A restored fragment skips initLoader here. onResume restarts loader 0 on every resume
        // anyway, so the data is always reloaded.
        if (savedInstanceState == null) {
            getLoaderManager().initLoader(0, null, this);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement TaskListHost fails at attach time, with a clearer
            // message than a later cast would give.
            taskListHost = (TaskListHost) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement Callbacks"));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        try {
            firstVisiblePosition = getListView().getFirstVisiblePosition();
            // Context-menu selections go to every fragment until one returns true. An off-screen
            // page returns false, so the visible page handles the item.
            if (getUserVisibleHint()) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (info != null) {
                    // Uses the long-pressed row's position both as an index into tasks and as the
                    // stored selection for the complete and date actions below.
                    selectedTaskId = tasks.get(info.position).getId();
                    selectedPosition = info.position;
                }
                switch (item.getItemId()) {
                    case R.id.action_skip_task:
                        taskService.skipTaskToday(activity, tasks.get(selectedPosition));
                        return true;
                    case R.id.action_edit_task:
                        taskListHost.editTask(activity, selectedTaskId);
                        return true;
                    case R.id.action_start_task_timer:
                        showTimerDialog();
                        // The timer case breaks instead of returning true, so after the dialog
                        // opens it falls through to super.onContextItemSelected.
                        break;
                    case R.id.action_show_history:
                        taskListHost.showHistory(activity, selectedTaskId);
                        return true;
                    case R.id.action_complete_today:
                        completeTodaySelected();
                        return true;
                    case R.id.action_complete_yesterday:
                        completeYesterdaySelected();
                        return true;
                    case R.id.action_complete_choose_date:
                        chooseDateForSelected();
                        return true;
                }
                return super.onContextItemSelected(item);
            } else {
                return false;
            }
        } catch (IllegalStateException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = getActivity();
        if (activity != null) {
            useMasterList = UtilPreferenceService.getBooleanDefaultPreferences(activity, "prefs_master_list", true);
        }
        tasks = new ArrayList<>();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (getActivity() != null) {
            getActivity().getMenuInflater().inflate(R.menu.context_menu_all_task, menu);
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        selectedTask = tasks.get(info.position);
        menu.setHeaderTitle(selectedTask.getName());

        // The flags are reset for each row, so a previous row's state never carries over. History
        // needs a saved last date other than "Never". Complete needs an unfinished task. Skip also
        // needs a repeat number other than 0.
        hasHistory = false;
        canComplete = false;
        canSkip = false;

        if (selectedTask.getLastDateSaving() != null) {
            if (!selectedTask.getLastDateSaving().equals("Never")) {
                hasHistory = true;
            }
        }
        if (!selectedTask.isFinished()) {
            canComplete = true;
            if (selectedTask.getRepeatNumber() != 0) {
                canSkip = true;
            }
        }

        menu.findItem(R.id.action_show_history).setVisible(hasHistory);
        menu.findItem(R.id.action_complete_today).setVisible(canComplete);
        menu.findItem(R.id.action_complete_yesterday).setVisible(canComplete);
        menu.findItem(R.id.action_complete_choose_date).setVisible(canComplete);
        menu.findItem(R.id.action_skip_task).setVisible(canSkip);
        menu.findItem(R.id.action_start_task_timer).setVisible(showTimerNotes);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = "task_archived";
        selection += " = 0";
        // The category filter's returned text is appended verbatim after "task_archived = 0", so
        // it must be a valid continuation of that WHERE clause, or empty.
        selection += categoryService.getCategoryFilter(activity, "category_selected", Category.CATEGORY_USE_MASTER_LIST_ONLY);
        UtilPreferenceService.hasPremiumFeatures(activity);
        // The CASE puts tasks with no next date after all the dated ones. Ties are then broken by
        // next, start and last date, then category and name.
        String sortOrder = " CASE WHEN task_next_date IS NULL THEN " + 1 + " ELSE " + 0 + " END, task_next_date, task_start_date, task_last_date, category_id, task_name";
       // A non-empty query is URI-encoded and added as a path segment, so the provider does the
       // text matching. An empty or null query loads the plain view.
       Uri uri = (searchQuery != null && !searchQuery.isEmpty()) ? android.net.Uri.withAppendedPath(RunMyLifeContentProvider.vTaskSelectUri, android.net.Uri.encode(searchQuery)) : RunMyLifeContentProvider.vTaskSelectUri;
        return new CursorLoader(activity, uri, null, selection, null, sortOrder);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only outside tablet landscape. On that layout, onActivityCreated sets the search up in
        // toolbar2 instead.
        if (!taskListHost.isTabletLandscape()) {

            inflater.inflate(R.menu.menu_search, menu);
            searchItem = menu.findItem(R.id.action_search);
            if (!searchItem.isVisible()) {
                searchItem.setVisible(true);
            }

            if (getActivity() != null) {
                searchView = new SearchView(getActivity());
                searchView.setOnQueryTextListener(this);
                // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from taking over the screen with its
                // full-screen edit box in landscape.
                searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                searchView.setOnSearchClickListener(new DaysFieldClickListener(menu, 5));
                searchView.setOnCloseListener(new MenuCloseListener(menu, 17));
                searchItem.setActionView(searchView);
            }
            SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
            // The search text and hint are forced to white, whatever the theme colours are.
            searchAutoComplete.setTextColor(Color.WHITE);
            searchAutoComplete.setHintTextColor(Color.WHITE);
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_list_2, container, false);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // A plain tap opens the same context menu as a long press, so every row action is
        // reachable by a tap.
        listView.showContextMenuForChild(view);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            try {
                // On the first load the adapter is built around this cursor. On later loads the
                // old rows are cleared first, so addTasksFromCursor does not append duplicates.
                if (adapter != null) {
                    tasks.clear();

                } else {
                    adapter = new AllTasksListAdapter(activity, cursor);
                }
                setListAdapter(adapter);
                // Restores the scroll place saved by the last context-menu action. It stays at 0
                // until one has run.
                getListView().setSelection(firstVisiblePosition);

                addTasksFromCursor(cursor);
                if (adapter != null) {
                    // The display preferences read in onResume are pushed to the adapter on every
                    // load, so a change in settings shows after the next reload.
                    adapter.setShowLastDate(showLastDate);
                    adapter.setShowTimerNotes(showTimerNotes);
                    adapter.swapCursor(cursor);
                    adapter.notifyDataSetChanged();
                }
            } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Drops the adapter's reference to the cursor the loader is about to close.
            adapter.swapCursor(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The open button menu is closed before the page goes away, so it does not stay expanded
        // on return.
        if (fabOpen) {
            collapseFab();
        }
        AbsListView listView = getListView();
        if (listView != null) {
            // Leaves multi-choice mode and drops the context-menu registration. onResume restores
            // both, and only for users with the multi-select and premium features.
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            listView.setMultiChoiceModeListener(null);
            unregisterForContextMenu(listView);
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // A null or empty query becomes "". The loader restarts only when the text differs from
        // lastQuery; typing "ab" after "a" restarts it, and typing "a" again does not.
        String newFilter = !TextUtils.isEmpty(query) ? query : "";
        searchQuery = newFilter;

        if (lastQuery != null && !newFilter.equals(lastQuery)) {
            lastQuery = searchQuery;
            getLoaderManager().restartLoader(0, null, this);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard, since onQueryTextChange has already filtered the
        // list.
        searchView.clearFocus();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (rootView == null) {
            rootView = getView();
        }

        // Premium status is cached here because onTasksCompleted reads it for each completion.
        hasPremium = UtilPreferenceService.hasPremiumFeatures(activity);

        showLastDate = UtilPreferenceService.getBooleanDefaultPreferences(activity, "prefs_show_last_date", true);
        showTimerNotes = UtilPreferenceService.getBooleanDefaultPreferences(activity, "prefs_timings", true);
        boolean masterListPref = UtilPreferenceService.getBooleanDefaultPreferences(activity, "prefs_master_list", true);
        // The button layout is rebuilt only when the master-list setting changed since the last
        // setup.
        if (useMasterList != masterListPref) {
            useMasterList = masterListPref;
            setupFab();
        }

        if (menuVisible) {

            updateTitle();
        }

        taskListHost.setTitle(getString(R.string.app_name));

        AbsListView listView = getListView();
        // Multi-select needs both the multi-select and the premium features. Without them the list
        // keeps its current choice mode, and only the context menu is registered.
        if (UtilPreferenceService.hasMultiSelectFeatures(activity) && UtilPreferenceService.hasPremiumFeatures(activity)) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setMultiChoiceModeListener(multiChoiceListener);
        }
        registerForContextMenu(listView);
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Builds the date from today's year, 0-based month and day of month minus one, then follows
     * the same path as completeTodayTask, including the one-off finish and the notification check.
     */
    public final void completeYesterdayTask(Task task) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        String date = dateService.formatDateForSaving(year, month, day);
        Task changedTask = taskService.completeOrSkipTask(activity, task.getId(), task.getHistoryTaskId(), date, false, "C");
        if (changedTask.getRepeatNumber().equals(0)) {
            taskService.finishOneOffTask(activity, changedTask);
        }
        onTasksCompleted(1);
        if (taskService.getDueTaskCount(activity) == 0) {
            UtilStaticService.dismissNotification(activity);
        }
    }

    /**
     * Builds the title in this order: the "all" title, a filtered marker when a category filter is
     * on, a search line on a new line when there is a query, then the count. The count uses " - "
     * and the no-tasks text for 0, " " and the one-task text for 1, and " - ", the number, a space
     * and the tasks text otherwise.
     */
    public final void updateTitle() {
        if (taskListHost != null) {
            String title = getString(R.string.titles_all);
            if (categoryService.isFiltered(activity, "category_selected", Category.CATEGORY_USE_MASTER_LIST_ONLY)) {
                title = StringUtil.appendSeparator(title, " - ").append(getString(R.string.filtered)).toString();
            }
            if (searchQuery != null && searchQuery.length() > 0) {
                title = title.concat("\n").concat(getString(R.string.search_title)).concat(": ").concat(searchQuery);
            }
            if (tasks.size() == 0) {
                title = StringUtil.concatWithSeparator(title, " - ").concat(getString(R.string.no_tasks));
            } else if (tasks.size() == 1) {
                title = StringUtil.appendSeparator(title, " ").append(getString(R.string.one_task)).toString();
            } else {
                title = StringUtil.appendSeparator(title, " - ").append(tasks.size()).append(" ").toString().concat(getString(R.string.tasks));
            }
            // On tablet landscape with toolbar2 found, only the toolbar title is set. Otherwise
            // the text goes to the task_date view.
            if (taskListHost.isTabletLandscape()) {
                if (toolbar != null) {
                    toolbar.setTitle(title);
                    return;
                }
            }
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    public final void onTasksCompleted(int numberCompleted) {

        // Premium users are never counted and never shown ads. Every other user's completions add
        // to completed_tasks_count.
        if (!hasPremium) {
            int existingTaskCount = UtilPreferenceService.getIntegerPreferences(activity, "completed_tasks_count", 0);
            int completedTaskCount = existingTaskCount + numberCompleted;
            UtilPreferenceService.setIntegerPreference(activity, "completed_tasks_count", completedTaskCount);
            int showAdStatus = dateService.showAdAgain(activity);

            // Status 1 shows an ad only after more than 10 completions: from 9, completing 2 gives
            // 11, which resets the count to 0 and shows the ad. Status 2 resets the count and
            // shows the ad at once. Any other status shows nothing, and the count keeps growing.
            if (showAdStatus == 1) {
                System.out.println("Show Ad is true, completed Count is: " + completedTaskCount);

                if (completedTaskCount > 10) {
                    UtilPreferenceService.setIntegerPreference(activity, "completed_tasks_count", 0);
                    taskListHost.showInterstitialAd();
                }
            } else {
                if (showAdStatus == 2) {
                    System.out.println("Show Ad is true, more than 24 hours, completed Count is: " + completedTaskCount);

                    UtilPreferenceService.setIntegerPreference(activity, "completed_tasks_count", 0);
                    taskListHost.showInterstitialAd();
                } else {
                    System.out.println("Show Ad is false, less than 20 minutes, completed Count is: " + completedTaskCount);
                }
            }
        }
    }

    public final void showDatePicker(boolean multiMode) {
        String date = dateService.getCurrentDate();
        // Expects a date shaped year-month-day at fixed offsets. The month characters are turned
        // 0-based for DatePickerDialog, so "03" becomes 2.
        selectedYear = Integer.valueOf(date.substring(0, 4));
        selectedMonth = Integer.valueOf(date.substring(5, 7)) - 1;
        selectedDay = Integer.valueOf(date.substring(8, 10));
        DatePickerFragment datePicker = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("multi-mode", multiMode);
        args.putString("completion-type","C");
        datePicker.setArguments(args);
        // The picker is shown on the parent fragment manager, not the child one that the timer
        // uses.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            datePicker.show(fragmentManager, "datePicker");
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // When the page is hidden, the keyboard is closed and the query cleared. searchQuery is
        // set to null, but lastQuery keeps its value.
        if (!menuVisible) {
            if (searchView != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }
                if (searchQuery != null) {
                    searchView.setQuery(null, false);
                    searchQuery = null;
                }
            }
        }
        if (menuVisible) {
            this.menuVisible = true;
            // getString needs the fragment to be attached, so the title is updated only once it is
            // added.
            if (isAdded()) {
                updateTitle();
            }
            if (taskListHost != null) {
                taskListHost.setNavDrawer("all");
            }
        } else {
            this.menuVisible = false;
            if (fabOpen) {
                collapseFab();
            }
            // Finishing the action mode ends multi-select when another page comes into view.
            if (actionMode != null) {
                actionMode.finish();
            }
        }
        // Only toolbar2 exists on tablet landscape. There, search shows while this page is visible
        // and sort shows while it is not.
        if (toolbar != null) {
            if (searchItem != null) {
                searchItem.setVisible(menuVisible);
                if (optionsMenu != null) {
                    optionsMenu.findItem(R.id.action_sort_tasks).setVisible(!menuVisible);
                }
            }
        }
    }

    /**
     * Checks every row through the multi-choice listener.
     */
    public final void selectAll() {
        multiChoiceListener.selectAll();
    }

    public final void showTimerDialog() {

        DialogFragment timerFragment = TimerFragment.newInstance(selectedTaskId);
        // The timer cannot be dismissed by tapping outside it or by pressing back. The child
        // fragment manager is fetched once and reused.
        timerFragment.setCancelable(false);
        if (childFragmentManager == null) {
            childFragmentManager = getChildFragmentManager();
        }
        timerFragment.show(childFragmentManager,"TimerFragment");
    }

    /**
     * Static, so it reaches the outer fragment's data only through the static fields, such as
     * selectedTask, multiSelectedTasks and the selected date fields. A new instance therefore
     * opens at whatever date showDatePicker last stored.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        public static final int DEFAULT_VALUE = 0;
        public boolean multiMode = false;
        public String completionType = null;
        public final UtilDateService dateService = new UtilDateService();
        public final TaskServiceImpl taskService = new TaskServiceImpl();

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {

            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("multi-mode")) {
                    multiMode = bundle.getBoolean("multi-mode");
                }
                if (bundle.containsKey("completion-type")){
                    completionType = bundle.getString("completion-type");
                }
            }
            // The dialog opens at the static date set by showDatePicker just before show.
            return new DatePickerDialog(getActivity(), this, selectedYear, selectedMonth, selectedDay);
        }

        @Override
        public final void onDateSet(DatePicker view, int year, int month, int day) {
            // Acts only while the picker view is on screen, so a date callback that arrives after
            // the view is gone does nothing.
            if (view.isShown()) {
                String dateToUse = dateService.formatDateForSaving(year, month, day);
                long daysAgo = dateService.daysFromToday(dateToUse);

                // A result of DEFAULT_VALUE (0) or more is taken as today or a past day. A
                // negative result gets the future-date message, and nothing is completed.
                if (daysAgo >= DEFAULT_VALUE) {
                    int numberChosen;
                    if (multiMode) {
                        // The count is read before the list is cleared, so every task completed in
                        // multi mode is counted.
                        numberChosen = multiSelectedTasks.size();
                        TaskServiceImpl.completeTasks(getActivity(), multiSelectedTasks, dateToUse);
                        multiSelectedTasks.clear();
                    } else {
                        numberChosen = 1;
                        // Replaces the static selectedTask with the task the service returns, and
                        // the repeat-number check uses that returned task.
                        selectedTask = taskService.completeOrSkipTask(getActivity(), selectedTask.getId(), selectedTask.getHistoryTaskId(), dateToUse, true,completionType);
                        if (selectedTask.getRepeatNumber().equals(0)) {
                            taskService.finishOneOffTask(getActivity(), selectedTask);
                        }
                        if (getActivity() != null) {
                            if (taskService.getDueTaskCount(getActivity()) == 0) {
                                UtilStaticService.dismissNotification(getActivity());
                            }
                        }
                    }
                    onTasksCompleted(numberChosen);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.dialog_future_date)
                            .setCancelable(true).setPositiveButton(R.string.cancel, new DialogCancelListener(12));
                    builder.create().show();
                }

            }
        }

        /**
         * Only adds to the stored completion count, with no ad logic. requireContext throws if the
         * dialog is no longer attached.
         */
        private void onTasksCompleted(int numberCompleted) {
            int existingTaskCount = UtilPreferenceService.getIntegerPreferences(requireContext(), "completed_tasks_count", 0);
            int completedTaskCount = existingTaskCount + numberCompleted;
            UtilPreferenceService.setIntegerPreference(requireContext(), "completed_tasks_count", completedTaskCount);
        }
    }

}
