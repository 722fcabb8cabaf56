/*
 * Shows the categories in a dialog list and reports the chosen category's id to the host activity.
 * onCreate reads the screen flag from the arguments, onActivityCreated wires the list and starts
 * the loader, and each load both feeds the cursor adapter and rebuilds a parallel list of Category
 * objects. A tap looks up that parallel list by position, so the two must stay in the same order.
 * The host must implement FragmentInteractionListener, and the reference is held only between
 * attach and detach.
 */
package com.zaltevik.runmylife.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.adapter.CategoryCursorAdapter;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;

import app.callbacks.FragmentInteractionListener;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import util.ErrorMessages;

import java.util.ArrayList;

public class CategoryFragment extends DialogFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
	public ArrayList categories;
	public CategoryCursorAdapter adapter;
	public ListView listView;
	public FragmentActivity activity;
	/**
	 * Set through newInstance; true sorts rows by category_order and false by category_name, and
	 * it stays true when no arguments were given.
	 */
	public boolean newTasksScreen = true;
	public FragmentInteractionListener listener;

	/**
	 * Stores the flag under "new_tasks_screen" in the arguments so it survives recreation;
	 * onCreate reads it back from there.
	 */
	public static CategoryFragment newInstance(boolean newTasksScreen) {
		CategoryFragment fragment = new CategoryFragment();
		Bundle args = new Bundle();
		args.putBoolean("new_tasks_screen", newTasksScreen);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.categories = new ArrayList();

		if (this.getView() != null) {
			this.listView = this.getView().findViewById(android.R.id.list);
			// On first creation adapter is still null; onLoadFinished builds it and sets it on the
			// list when the first cursor arrives.
			this.listView.setAdapter(this.adapter);
			this.listView.setOnItemClickListener(this);
		}

		// Only starts the loader on a fresh creation; onResume restarts it anyway, so data is
		// reloaded every time the dialog resumes.
		if (savedInstanceState == null) {
			this.getLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			this.listener = (FragmentInteractionListener) context;
		} catch (ClassCastException e) {
			// Rethrows with the context folded into the message so a wrong host fails at attach
			// time rather than on the first tap.
			throw new ClassCastException(ErrorMessages.format(context, " must implement OnFragmentInteractionListener"));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this.getActivity();
		Bundle args = this.getArguments();
		if (args != null) {
			this.newTasksScreen = args.getBoolean("new_tasks_screen");
		}

	}

	@Override
	public Loader onCreateLoader(int loaderId, Bundle args) {
		String orderBy = this.newTasksScreen ? "category_order" : "category_name";
		return new CursorLoader(this.activity, RunMyLifeContentProvider.categoryUri, null, null, null, orderBy);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
												 Bundle savedInstanceState) {
		this.getDialog().setTitle(R.string.dialog_category_title);
		return inflater.inflate(R.layout.fragment_category_list, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.listener != null) {
			// The position indexes categories, which onLoadFinished fills in cursor order, the
			// same order the adapter shows its rows.
			this.listener.onFragmentInteraction(((Category) this.categories.get(position)).getId());
		}

		// Dismisses even after the host's state has been saved, so a tap late in the lifecycle
		// does not throw.
		this.dismissAllowingStateLoss();
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Bridges the raw LoaderCallbacks signature to the Cursor overload below.
		this.onLoadFinished(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (this.adapter != null) {
			// Drops the cursor that is being reset so the list stops reading from it.
			this.adapter.swapCursor(null);
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.getLoaderManager().restartLoader(0, null, this);
	}

	public void onLoadFinished(Loader loader, Cursor cursor) {
		if (cursor != null) {
			try {
				if (this.adapter == null) {
					this.adapter = new CategoryCursorAdapter(this.activity, cursor);
					this.listView.setAdapter(this.adapter);
				} else {
					this.adapter.swapCursor(cursor);
				}

				// Each lookup throws IllegalArgumentException if the column is absent; that is
				// caught below, after the adapter has already taken the new cursor but before
				// categories is cleared.
				int categoryIndexId = cursor.getColumnIndexOrThrow("_id");
				int categoryIndexName = cursor.getColumnIndexOrThrow("category_name");
				int categoryIndexColour = cursor.getColumnIndexOrThrow("category_colour_hex_code");
				int categoryIndexCode = cursor.getColumnIndexOrThrow("category_code");
				int categoryIndexSelected = cursor.getColumnIndexOrThrow("category_selected");
				int categoryIndexOrder = cursor.getColumnIndexOrThrow("category_order");
				this.categories.clear();

				// moveToFirst is false on an empty cursor, which leaves categories empty.
				if (cursor.moveToFirst()) {
					do {
						Category category = new Category(cursor.getInt(categoryIndexId),
								cursor.getString(categoryIndexName), cursor.getString(categoryIndexColour),
								cursor.getString(categoryIndexCode),
								cursor.getInt(categoryIndexSelected), cursor.getInt(categoryIndexOrder));
						this.categories.add(category);
					} while (cursor.moveToNext());
				}

				if (this.adapter != null) {
					this.adapter.notifyDataSetChanged();
				}
			} catch (IllegalArgumentException | NullPointerException e) {
				e.printStackTrace();
			}
		}

	}
}
