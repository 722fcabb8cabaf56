/*
 * Lists archived tasks (task_archived = 1) from the provider's task-select view, with a search box
 * whose text is appended to the query URI. Each finished load is bound to a FinishedListAdapter
 * and also copied row by row into tasks. A list position therefore indexes both the cursor and the
 * Task that the context menu uses to show history, delete or restore it. filterText links the
 * search view, onCreateLoader and the heading in countText. onResume and onPause pair up to
 * register and remove the context menu and, when both preference checks pass, modal multi-select.
 */
package com.zaltevik.runmylife.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.adapter.FinishedListAdapter;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;
import com.zaltevik.runmylife.service.UpdateCategoryCountsAndUsageService;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import app.callbacks.HistoryCallbacks;
import app.callbacks.TaskMultiChoiceListener;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.CursorLoader;

import androidx.loader.content.Loader;
import util.ErrorMessages;

import java.util.ArrayList;

public class FinishedListFragment extends ListFragment implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks {

    public final TaskDaoImpl taskDao = new TaskDaoImpl();
    public final TaskServiceImpl taskService = new TaskServiceImpl();
    public FinishedListAdapter adapter;
    public FragmentActivity activity;
    /**
     * One Task per cursor row, in the same order; onCreateContextMenu and onContextItemSelected
     * index it by list position, so it must be rebuilt whenever the adapter's cursor changes.
     */
    public ArrayList<Task> tasks;
    public TextView countText;
    /**
     * Cached root view; onActivityCreated fills it from getView() only while it is still null.
     */
    public View rootView = null;
    public SearchView searchView;
    /**
     * Current search text, or null for no filter; onQueryTextChange never stores an empty string
     * here.
     */
    public String filterText;
    public final ArrayList<Task> selectedTasks = new ArrayList<Task>();
    public HistoryCallbacks callbacks;
    /**
     * Built once with this fragment; onResume attaches it to the list only when multi-select is
     * enabled.
     */
    public final TaskMultiChoiceListener choiceListener = new TaskMultiChoiceListener(this);

    public static FinishedListFragment newInstance() {
        return new FinishedListFragment();
    }

    /**
     * Appends one Task per row, so tasks must be cleared first when reloading, as onLoadFinished
     * does. Columns are looked up by name with getColumnIndexOrThrow, so a missing column throws
     * IllegalArgumentException partway through the rows. An empty cursor adds nothing because
     * moveToFirst returns false.
     */
    public final void populateTasks(Cursor tasksCursor) {
        if (tasksCursor.moveToFirst()) {
            do {
                tasks.add(new Task(ErrorMessages.getInteger(tasksCursor, "_id"), tasksCursor.getString(tasksCursor.getColumnIndexOrThrow("task_name")),
                        tasksCursor.getString(tasksCursor.getColumnIndexOrThrow("task_start_date")), tasksCursor.getString(tasksCursor.getColumnIndexOrThrow("task_next_date")),
                        tasksCursor.getString(tasksCursor.getColumnIndexOrThrow("task_last_date")), ErrorMessages.getInteger(tasksCursor, "task_repeat_number"),
                        tasksCursor.getString(tasksCursor.getColumnIndexOrThrow("task_repeat_frequency")), tasksCursor.getString(tasksCursor.getColumnIndexOrThrow("task_repeat_text")),
                        tasksCursor.getString(tasksCursor.getColumnIndexOrThrow("task_repeat_type")), ErrorMessages.getInteger(tasksCursor, "category_id"),
                        ErrorMessages.getInteger(tasksCursor, "task_archived"), ErrorMessages.getInteger(tasksCursor, "master_list_id"),
                        ErrorMessages.getInteger(tasksCursor, "task_average_time"), tasksCursor.getString(tasksCursor.getColumnIndexOrThrow("task_days")),
                        ErrorMessages.getInteger(tasksCursor, "task_day"), tasksCursor.getString(tasksCursor.getColumnIndexOrThrow("task_times")),
                        tasksCursor.getString(tasksCursor.getColumnIndexOrThrow("task_time")), ErrorMessages.getInteger(tasksCursor, "task_parent_task_id"),
                        ErrorMessages.getInteger(tasksCursor, "task_history_task_id"), tasksCursor.getString(tasksCursor.getColumnIndexOrThrow("category_name")),
                        tasksCursor.getString(tasksCursor.getColumnIndexOrThrow("category_colour_hex_code")), tasksCursor.getString(tasksCursor.getColumnIndexOrThrow("category_code")),
                        tasksCursor.getInt(tasksCursor.getColumnIndexOrThrow("category_order"))));
            } while (tasksCursor.moveToNext());
        }
        // The heading names the filter only for text of two or more characters; a one-character
        // filter still narrows the query in onCreateLoader, but the heading stays plain.
        if (filterText != null && filterText.length() > 1) {
            if (countText != null) {
                // For the filter "ab" with 3 rows, the heading is finished_tasks, " - ",
                // filter_colon, "ab", " - ", "3 " and then tasks_found; zero rows and one row use
                // their own strings instead of a number.
                final String headingPrefix = getString(R.string.finished_tasks) + ' ' + '-' + ' ' + getString(R.string.filter_colon) +
                        filterText + ' ' + '-' + ' ';
                if (tasks.size() == 0) {
                    countText.setText(headingPrefix + getString(R.string.no_tasks_found));
                } else if (tasks.size() == 1) {
                    countText.setText(headingPrefix + getString(R.string.one_task_found));
                } else {
                    countText.setText(headingPrefix + tasks.size() + ' ' + getString(R.string.tasks_found));
                }
            }
        } else {
            if (countText != null) {
                countText.setText(R.string.finished_tasks);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each new view starts with an empty list; onCreate also creates one, so tasks is set
        // before any load arrives.
        this.tasks = new ArrayList();
        // The root view is kept in rootView and searched for both the empty-list text and the
        // heading.
        if (rootView == null) {
            rootView = getView();
        }
        if (rootView != null) {
            final TextView empty = rootView.findViewById(android.R.id.empty);
            empty.setText(getString(R.string.no_tasks_finished));
        }
        if (rootView != null) {
            // The layout's task_date view is reused as the list heading; populateTasks later
            // rewrites its text.
            this.countText = rootView.findViewById(R.id.task_date);
            if (this.countText != null) {
                this.countText.setText(R.string.finished_tasks);
                this.countText.setVisibility(View.VISIBLE);
            }
        }
        if (savedInstanceState == null) {
            // Loader id 0 is the same one that onQueryTextChange and onResume restart.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement HistoryCallbacks; otherwise the failed cast is rethrown with
            // a message built from the context.
            this.callbacks = (HistoryCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement Callbacks"));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the tapped row and indexes tasks, which keeps rows in cursor order.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.action_show_history:
                final int taskId = this.tasks.get(info.position).getId();
                this.callbacks.showHistory(this.activity, taskId);
                return true;
            case R.id.action_delete_task:
                taskService.deleteTask(this.activity, tasks.get(info.position), false, false);
                return true;
            case R.id.action_restore:
                final Task updatedTask = tasks.get(info.position);
                // Restore clears the finished flag on the in-memory Task, writes the whole Task
                // back by its id, and then asks the service to recount that task's category.
                updatedTask.setFinished(false);
                taskDao.updateTask(this.activity, updatedTask, updatedTask.getId());
                UpdateCategoryCountsAndUsageService.startActionSingle(this.activity, updatedTask.getCategoryId());
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.activity = this.getActivity();
        this.tasks = new ArrayList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu is built for the row at info.position; if the task has no name or the fragment
        // is detached, nothing is inflated and the menu stays empty.
        final Task task = this.tasks.get(info.position);
        final String taskName = task.getName();
        if (taskName != null && this.getActivity() != null) {
            this.getActivity().getMenuInflater().inflate(R.menu.context_menu_finished, menu);
            menu.setHeaderTitle(taskName);
            // History is offered only when the saved last date exists and is not the literal
            // "Never"; a task whose last date is "Never" gets no history item.
            final boolean hasHistory = (task.getLastDateSaving() != null && !task.getLastDateSaving().equals("Never"));
            menu.findItem(R.id.action_show_history).setVisible(hasHistory);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        final Uri baseUri;
        // A non-empty filter becomes an encoded extra path segment, so "a b" is appended as
        // "a%20b"; the provider decides how to match it.
        if (this.filterText != null && !this.filterText.isEmpty()) {
            baseUri = Uri.withAppendedPath(RunMyLifeContentProvider.vTaskSelectUri, Uri.encode(this.filterText));
        } else {
            baseUri = RunMyLifeContentProvider.vTaskSelectUri;
        }
        // The CASE yields 1 for rows with no next date and 0 otherwise, so those rows sort last.
        // The rest are ordered by next, start and last date, then category id and name.
        return new CursorLoader(activity, baseUri, null, "task_archived = 1", null,
                " CASE WHEN task_next_date IS NULL THEN 1 ELSE 0 END, task_next_date, task_start_date, task_last_date, category_id, task_name");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search item is added in code rather than from a menu resource, and its SearchView
        // reports text changes to this fragment.
        final MenuItem searchItem = menu.add(R.string.search_title);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        if (this.getActivity() != null) {
            searchView = new SearchView(this.getActivity());
            searchView.setOnQueryTextListener(this);
            searchItem.setActionView(searchView);

            //noinspection ConstantConditions
            SearchView.SearchAutoComplete searchText = searchView.findViewById(R.id.search_src_text);
            // The search text view is found by its appcompat id, and both its text and hint are
            // set to white.
            searchText.setTextColor(Color.WHITE);
            searchText.setHintTextColor(Color.WHITE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_list, container, false);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // A tap opens the same context menu as a long press, so the row actions are one tap away.
        listView.showContextMenuForChild(view);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadFinished(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes what onResume set up: single choice, no multi-choice listener and no context
        // menu, so the next onResume starts from a known state.
        ListView list = this.getListView();
        if (list != null) {
            list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            list.setMultiChoiceModeListener(null);
            this.unregisterForContextMenu(list);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query is stored as null so that onCreateLoader falls back to the unfiltered
        // URI; each keystroke restarts the loader with the new text.
        filterText = TextUtils.isEmpty(newText) ? null : newText;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only clears focus, because filtering already happens on each text change;
        // returning true marks the event as handled.
        searchView.clearFocus();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        final ListView list = this.getListView();

        //multi-selected tasks
        if (UtilPreferenceService.hasMultiSelectFeatures(activity) && UtilPreferenceService.hasPremiumFeatures(activity)) {
            list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            list.setMultiChoiceModeListener(choiceListener);
        }
        this.registerForContextMenu(list);
        // The query runs again on every resume, so archived tasks changed elsewhere show up.
        getLoaderManager().restartLoader(0, null, this);
        this.callbacks.setTitle(getString(R.string.app_name));
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // When the menu is hidden, the keyboard is dismissed and any active search is cleared, so
        // the next query runs unfiltered.
        if (!menuVisible) {
            if (searchView != null) {
                final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }
                if (filterText != null) {
                    searchView.setQuery(null, false);
                    filterText = null;
                }
            }
        }
    }

    public void onLoadFinished(Loader loader, Cursor data) {
        if (data != null) {
            try {
                // On a reload the old Task list is cleared before populateTasks refills it; on the
                // first load the adapter is created around this cursor instead.
                if (adapter != null) {
                    tasks.clear();
                } else {
                    adapter = new FinishedListAdapter(activity, data);
                }
                // Runs on every load and sets the same adapter instance again.
                setListAdapter(adapter);
                populateTasks(data);
                if (adapter != null) {
                    // On the first load the adapter already holds this cursor, so the swap changes
                    // nothing; later loads replace the old cursor.
                    adapter.swapCursor(data);
                    adapter.notifyDataSetChanged();
                }
            } catch (NullPointerException | IllegalArgumentException e) {
                // A missing column or a null view is printed here, and rows read before the
                // failure stay in tasks.
                e.printStackTrace();
            }
        }
    }
}
