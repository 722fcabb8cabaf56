/*
 * Shows a list of categories from the content provider, leaving out rows whose category_use is 2
 * or 3 and ordering them by category_order, with a clear and a reset button under the list. Loader
 * 0 runs the query. onLoadFinished binds the cursor to a CategoryFilterAdapter that is built once
 * and reused, and onLoaderReset detaches the cursor. The adapter is given this fragment as its
 * TaskListUpdater. updateTaskList passes each call on to the host activity's TaskListRefresher,
 * which is captured in onAttach.
 */
package com.zaltevik.runmylife.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.adapter.CategoryFilterAdapter;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;

import app.callbacks.FilterClickListener;
import app.callbacks.TaskListRefresher;
import app.taskui.TaskListUpdater;

import androidx.loader.app.LoaderManager.LoaderCallbacks;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import util.ErrorMessages;

import java.util.concurrent.CancellationException;

public class FilterFragment extends Fragment implements LoaderCallbacks, TaskListUpdater {

    /**
     * Id of the only loader here; initLoader in onActivityCreated and restartLoader in onResume
     * both use it.
     */
    public static final int LOADER_ID = 0;
    public ListView listView;
    public CategoryFilterAdapter adapter;
    /**
     * Host activity cast in onAttach; updateTaskList calls it without a null check.
     */
    public TaskListRefresher callbacks;
    public FragmentActivity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if (view != null) {
            listView = view.findViewById(android.R.id.list);
            // A new view gets the adapter kept from an earlier view; null before the first load.
            listView.setAdapter(adapter);
            final TextView clear = view.findViewById(R.id.action_clear);
            final TextView reset = view.findViewById(R.id.action_reset);

            // Both buttons share one listener class and are told apart by the second argument: 0
            // for clear, 1 for reset.
            clear.setOnClickListener(new FilterClickListener(this, 0));
            reset.setOnClickListener(new FilterClickListener(this, 1));
        }

        // After a state restore the loader is not created here; onResume restarts it with a fresh
        // query in either case.
        if (savedInstanceState == null) {
            getLoaderManager().initLoader(LOADER_ID, null, this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement TaskListRefresher; otherwise the failed cast is rethrown
            // with a message built from the context.
            callbacks = (TaskListRefresher) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement Callbacks"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for onCreateLoader and the adapter constructor, both of which need a Context.
        this.activity = this.getActivity();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        final String selection = "category_use not in (2, 3)";
        return new CursorLoader(activity, RunMyLifeContentProvider.categoryUri, null, selection, null, "category_order");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_filter, container, false);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are declared raw, so the result arrives as Object; the cast routes it to
        // the typed overload below.
        onLoadFinished(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            // Detaching the cursor first keeps the adapter from reading a cursor the loader is
            // releasing; the adapter itself is kept for the next load.
            adapter.swapCursor(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each resume drops the previous query and runs a new one, so changes made while the
            // fragment was hidden appear; a CancellationException is printed and ignored.
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        } catch (CancellationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateTaskList() {
        callbacks.updateTaskList();
    }

    public void onLoadFinished(Loader loader, Cursor data) {
        // A null cursor is ignored, and the adapter keeps showing whatever it already had.
        if (data != null) {
            try {
                // The adapter is created once, and later loads only swap its cursor.
                // listView comes from onActivityCreated and stays null if there was no view then.
                if (adapter == null) {
                    adapter = new CategoryFilterAdapter(activity, data, this);
                    listView.setAdapter(adapter);
                } else {
                    adapter.swapCursor(data);
                }
                adapter.notifyDataSetChanged();
            } catch (NullPointerException | IllegalArgumentException e) {
                // A NullPointerException or IllegalArgumentException raised while binding is
                // printed, and that load is dropped.
                e.printStackTrace();
            }
        }
    }
}
