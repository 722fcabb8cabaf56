/*
 * Shows a grid of colours in a dialog and hands the tapped colour to the host, which must
 * implement ColourChangeListener. The adapter is built in onActivityCreated from the activity
 * saved in onCreate, and a tap passes the entry at the same position of Colours.COLOURS to the
 * listener before dismissing.
 */
package com.zaltevik.runmylife.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.adapter.ColourDialogAdapter;
import com.zaltevik.runmylife.data.Colours;

import util.ErrorMessages;

import app.callbacks.ColourChangeListener;

public class ColourDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
public FragmentActivity activity;

public ColourChangeListener listener;

	public static ColourDialogFragment newInstance() {
		return new ColourDialogFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ColourDialogAdapter adapter = new ColourDialogAdapter(this.activity);

		if (this.getView() != null) {
			GridView gridView = this.getView().findViewById(android.R.id.list);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
		}

	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Checked with instanceof before casting, so a wrong host fails at attach with a
		// RuntimeException naming the context.
		if (!(context instanceof ColourChangeListener)) {
			throw new RuntimeException(ErrorMessages.format(context, " must implement OnColourFragmentInteractionListener"));
		} else {
			this.listener = (ColourChangeListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
												 Bundle savedInstanceState) {
		// The title is set on the dialog here, so this fragment has to be shown as a dialog for
		// getDialog to return one.
		this.getDialog().setTitle(R.string.dialog_colour_title);
		return inflater.inflate(R.layout.fragment_item_grid, container, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Grid position i is taken to be Colours.COLOURS entry i, so the adapter must list colours
		// in that same order.
		this.listener.onColourChange(Colours.COLOURS.get(position));
		this.dismiss();
	}
}
