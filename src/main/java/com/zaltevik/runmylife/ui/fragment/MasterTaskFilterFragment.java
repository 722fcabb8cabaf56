/*
 * Shows categories whose category_use is not 1 or 3, sorted by category_name, with a clear and a
 * reset button under the list. Loader 0 runs the query, and a CategoryMasterTaskFilterAdapter is
 * created on the first load and reused after that. The adapter is given this fragment as its
 * TaskListRefresher. updateTaskList passes each request on to resetMasterTaskListLoader on the
 * host activity, which onAttach requires to implement MasterTaskLoaderResetter.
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
import com.zaltevik.runmylife.adapter.CategoryMasterTaskFilterAdapter;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;

import app.callbacks.MasterFilterClickListener;
import app.callbacks.MasterTaskLoaderResetter;
import app.taskui.TaskListRefresher;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import util.ErrorMessages;

public class MasterTaskFilterFragment extends Fragment implements LoaderManager.LoaderCallbacks, TaskListRefresher {

    public ListView listView;
    public CategoryMasterTaskFilterAdapter adapter;
    public MasterTaskLoaderResetter callbacks;
    public FragmentActivity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View thisView = getView();
        if (thisView != null) {
            // Stored for onLoadFinished, which attaches the adapter to it on the first load only.
            listView = thisView.findViewById(android.R.id.list);
            final TextView clear = thisView.findViewById(R.id.action_clear);
            final TextView reset = thisView.findViewById(R.id.action_reset);

            // Both buttons use one listener class, told apart by 0 for clear and 1 for reset.
            clear.setOnClickListener(new MasterFilterClickListener(this, 0));
            reset.setOnClickListener(new MasterFilterClickListener(this, 1));
        }

        if (savedInstanceState == null) {
            // Skipped after a state restore; onResume restarts the loader in every case.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement MasterTaskLoaderResetter; otherwise the failed cast is
            // rethrown with a message built from the context.
            this.callbacks = (MasterTaskLoaderResetter) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement Callbacks"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this.getActivity();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        final String selection = "category_use not in (1, 3)";
        return new CursorLoader(activity, RunMyLifeContentProvider.categoryUri, null, selection, null, "category_name");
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
            // The cursor is detached before the loader releases it, while the adapter is kept for
            // the next load.
            adapter.swapCursor(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume runs a fresh query; any exception from restartLoader propagates.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void updateTaskList() {
        // Passed on unchanged to the host activity captured in onAttach.
        callbacks.resetMasterTaskListLoader();
    }

    public void onLoadFinished(Loader loader, Cursor data) {
        // A null cursor is ignored. The first non-null cursor creates the adapter and binds it to
        // listView, and later ones are swapped in. A NullPointerException or
        // IllegalArgumentException is printed and that load dropped.
        if (data != null) {
            try {
                if (adapter == null) {
                    adapter = new CategoryMasterTaskFilterAdapter(activity, data, this);
                    listView.setAdapter(adapter);
                } else {
                    adapter.swapCursor(data);
                }
                adapter.notifyDataSetChanged();
            } catch (NullPointerException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
