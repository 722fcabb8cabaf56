/*
 * Shows the history entries of one task in a list, loaded through a CursorLoader from the content
 * provider by history task id, newest first. Each finished load hands the cursor to a
 * HistoryListAdapter and also rebuilds two in-memory lists from it: one with every entry and one
 * with only the entries typed "C". Entries with no type are set to "C" and written back through
 * the service during that rebuild. The completed list goes to TaskHistoryServiceImpl for an
 * average day count, which is reported to the host through the static TaskHistoryActions callbacks
 * set in onAttach. The context menu deletes one entry by the position recorded when the menu
 * opened, and the options menu asks for confirmation before deleting all history.
 */
package com.zaltevik.runmylife.ui.fragment;

import support.StringUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.adapter.HistoryListAdapter;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;
import com.zaltevik.runmylife.service.TaskHistoryServiceImpl;

import androidx.loader.app.LoaderManager;

import app.listeners.DialogCancelListener;
import app.listeners.ItemClickListener;
import app.listeners.DialogClickListener;

import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

import util.ErrorMessages;

import java.util.ArrayList;

import app.callbacks.TaskHistoryActions;

public class TaskHistoryListFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Holds every history row from the latest load, in cursor order; the context menu uses list
     * row positions directly as indexes into it.
     */
    public final ArrayList allHistories = new ArrayList();
    public final TaskHistoryServiceImpl taskHistoryService = new TaskHistoryServiceImpl();
    public ListView listView;
    public Integer taskId = -1;
    public Integer historyTaskId = -1;
    /**
     * Static, so all instances share the host from the most recent onAttach.
     */
    public static TaskHistoryActions callbacks;
    public TaskHistory selectedHistory = new TaskHistory();
    public int selectedPosition;
    public FragmentActivity activity;

    /**
     * Null until onActivityCreated creates it; while null, loadHistories skips it and
     * onLoadFinished reports no average.
     */
    public ArrayList completedHistories;
    public HistoryListAdapter adapter;

    public TaskHistoryListFragment() {
    }

    /**
     * The keys match those read in onCreate: the history task id selects which rows load, while
     * taskId only gates deleteAllTasksHistory.
     */
    public static TaskHistoryListFragment newInstance(int taskId, int historyTaskId) {
        TaskHistoryListFragment fragment = new TaskHistoryListFragment();
        Bundle args = new Bundle();
        args.putInt("mTaskId", taskId);
        args.putInt("mHistoryTaskId", historyTaskId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing while taskId is null or still -1. The confirm button hands off to
     * DialogClickListener with code 2, and the deletion is done there.
     */
    public void deleteAllTasksHistory() {
        if (taskId != null && taskId != -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.delete_all_task_history)
                    .setCancelable(true)
                    .setPositiveButton(getString(android.R.string.yes), new DialogClickListener(this, 2))
                    .setNegativeButton(android.R.string.cancel, new DialogCancelListener(22));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Throws IllegalArgumentException if any of the seven columns is missing, which onLoadFinished
     * catches. Both lists are cleared first, so a reload replaces their contents instead of
     * appending, and an empty cursor leaves both empty.
     */
    public final void loadHistories(Cursor cursor) {
        int idColumnIndex = cursor.getColumnIndexOrThrow("_id");
        int taskIdColumnIndex = cursor.getColumnIndexOrThrow("task_id");
        int historyTaskIdColumnIndex = cursor.getColumnIndexOrThrow("history_task_id");
        int taskCompletedDateColumnIndex = cursor.getColumnIndexOrThrow("task_history_completed_date");
        int taskHistoryTimeColumnIndex = cursor.getColumnIndexOrThrow("task_history_time_seconds");
        int taskHistoryNoteColumnIndex = cursor.getColumnIndexOrThrow("task_history_note");
        int taskHistoryCompletionColumnIndex = cursor.getColumnIndexOrThrow("task_history_type");

        if (completedHistories != null) {
            completedHistories.clear();
        }

        if (allHistories != null) {
            allHistories.clear();
        }

        if (cursor.moveToFirst()) {
            do {
                Integer id = cursor.getInt(idColumnIndex);
                Integer taskId = cursor.getInt(taskIdColumnIndex);
                Integer historyTaskId = cursor.getInt(historyTaskIdColumnIndex);
                String taskCompletedDate = cursor.getString(taskCompletedDateColumnIndex);
                Integer taskHistoryTimeSeconds = cursor.getInt(taskHistoryTimeColumnIndex);
                String taskHistoryNote = cursor.getString(taskHistoryNoteColumnIndex);
                String taskHistoryCompletion = cursor.getString(taskHistoryCompletionColumnIndex);
                TaskHistory taskHistory = new TaskHistory(id, taskId, historyTaskId,
                        taskCompletedDate, taskHistoryTimeSeconds,
                        taskHistoryNote, taskHistoryCompletion,
                        activity);

                if (allHistories != null) {
                    allHistories.add(taskHistory);
                }

                // Older entries without a type are treated as completions and saved back.
                if (taskHistory.getCompletionType() == null) {
                    taskHistory.setCompletionType("C");
                    // The write runs once for each untyped row during the load and is keyed by
                    // that entry's own id.
                    taskHistoryService.updateTaskHistory(activity, taskHistory, taskHistory.getId());
                }
                if (completedHistories != null) {
                    // Entries of any other type stay only in allHistories and do not count toward
                    // the average.
                    if (taskHistory.getCompletionType().equals("C")) {
                        completedHistories.add(taskHistory);
                    }
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * The adapter is normally still null at this point because onLoadFinished creates it; that
     * method attaches it to listView when it does.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        completedHistories = new ArrayList();
        activity = getActivity();
        View v = getView();
        if (v != null) {
            listView = v.findViewById(android.R.id.list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ItemClickListener(this, 3));
        }

        if (savedInstanceState == null) {
            // The loader is only initialised on a fresh creation, but onResume restarts it in
            // every case.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement TaskHistoryActions, otherwise attaching fails with
            // a ClassCastException.
            callbacks = (TaskHistoryActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement Callbacks"));
        }
    }

    /**
     * Uses selectedPosition and selectedHistory captured in onCreateContextMenu. The entry leaves
     * the in-memory list first, and the host then deletes it by id, completion type and task id.
     */
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_task_history) {
            allHistories.remove(selectedPosition);
            callbacks.deleteTaskHistory(selectedHistory.getId(), selectedHistory.getCompletionType(), selectedHistory.getTaskId());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments both ids stay -1.
            taskId = args.getInt("mTaskId");
            historyTaskId = args.getInt("mHistoryTaskId");
        }
        setHasOptionsMenu(true);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row position is used as is to index allHistories.
        selectedPosition = info.position;
        selectedHistory = (TaskHistory) allHistories.get(selectedPosition);
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.getMenuInflater().inflate(R.menu.menu_edit_task_history, menu);
        }
    }

    public Loader onCreateLoader(int id, Bundle args) {
        // The history task id is appended as the last path segment, for example
        // tasksHistoryByHistoryTaskUri + "/42".
        Uri baseUri = Uri.parse(RunMyLifeContentProvider.tasksHistoryByHistoryTaskUri + "/" + historyTaskId.toString());
        // Sorts newest completion date first and breaks ties by higher _id. For example, two
        // entries on the same date with ids 5 and 7 list 7 first.
        String orderBy = StringUtil.concat("task_history_completed_date", " DESC", ", ", "_id", " DESC");
        // Relies on this.activity, which onActivityCreated sets before the loader is created there
        // or in onResume.
        return new CursorLoader(this.activity, baseUri, null, null, null, orderBy);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.menu_task_history, menu);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_history_list, container, false);
    }

    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            // Drops the adapter's cursor so the released cursor is no longer read.
            adapter.swapCursor(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The untyped LoaderCallbacks passes an Object; this casts it to Cursor and dispatches to
        // the typed overload below.
        onLoadFinished(loader, (Cursor) data);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_all_task_history) {
            deleteAllTasksHistory();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        super.onPause();
        if (listView != null) {
            unregisterForContextMenu(listView);
        }
    }

    public void onResume() {
        super.onResume();
        // Paired with unregisterForContextMenu in onPause. Restarting on every resume reloads from
        // the provider, so changes made while paused show up.
        registerForContextMenu(listView);
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Empties the adapter; rows return only on the next load.
     */
    public void updateTaskHistory() {
        if (adapter != null) {
            adapter.swapCursor(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The first load creates the adapter and attaches it, and later loads swap in the new cursor.
     * If a column is missing or a null turns up, the exception is printed and any steps already
     * taken, such as the cursor swap, stay in place.
     */
    public void onLoadFinished(Loader loader, Cursor data) {
        if (data != null) {
            try {
                if (adapter == null) {
                    adapter = new HistoryListAdapter(activity, data);
                    if (listView != null) {
                        listView.setAdapter(adapter);
                    }
                } else {
                    adapter.swapCursor(data);
                }

                loadHistories(data);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                if (completedHistories != null) {
                    // The list passed here is in the loader's order, newest completion first.
                    Integer averageDaysCompletion = taskHistoryService.getAverageDaysCompletion(completedHistories);
                    callbacks.getAverageDaysCompletion(averageDaysCompletion);
                }
            } catch (IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
