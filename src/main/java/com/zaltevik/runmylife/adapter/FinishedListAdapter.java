/*
 * Binds each cursor row into a task row by reading the task name, category colour, category code
 * and last date into a TaskScheduleCategoryView. It then paints a circle in the category colour
 * with the category code, or a tick on a highlighted row when the row's cursor position is in
 * selectedPositions. newView inflates the row and stores a holder as its tag, and bindView reuses
 * that holder. The add, remove and reset methods only change the position set and never redraw the
 * list.
 */
package com.zaltevik.runmylife.adapter;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.TaskScheduleCategoryView;

import app.taskui.TaskRowSimpleHolder;

import java.util.TreeSet;

public class FinishedListAdapter extends CursorAdapter {

	//Class variables
	public final TreeSet selectedPositions = new TreeSet();

	public FinishedListAdapter(Context context, Cursor cursor) {
		// The false value is CursorAdapter's autoRequery flag, so this adapter does not requery
		// itself when the underlying data changes.
		super(context, cursor, false);
	}

	public void addTaskSelectedItem(int position) {
		selectedPositions.add(position);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TaskRowSimpleHolder holder = (TaskRowSimpleHolder) view.getTag();
		// This fallback covers views whose tag was not set by newView; the new holder is not
		// stored back on the view.
		if(holder == null) {
			holder = new TaskRowSimpleHolder(view);
		}
		// getColumnIndexOrThrow throws IllegalArgumentException if any of the four named columns
		// is absent from the cursor.
		TaskScheduleCategoryView currentTask = new TaskScheduleCategoryView(cursor.getString(cursor.getColumnIndexOrThrow("task_name")),cursor.getString(cursor.getColumnIndexOrThrow("category_colour_hex_code")),cursor.getString(cursor.getColumnIndexOrThrow("category_code")),cursor.getString(cursor.getColumnIndexOrThrow("task_last_date")),context);
		// A row with a null task name is left untouched, so a recycled view keeps whatever it
		// showed before.
		if(currentTask.getTaskName()!=null) {
			holder.taskName.setText(currentTask.getTaskName());
            holder.frequency.setVisibility(View.GONE);
			TextView circle = holder.circle;
			GradientDrawable background = (GradientDrawable) circle.getBackground();
            String hex = currentTask.getCategoryColourHexCode();
            // colour stays null when hex is null or cannot be parsed; for example "#12" makes
            // parseColor throw, and that is only logged.
            Integer colour = null;
			if(hex != null) {
				try {
					colour = Color.parseColor(hex);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			if(colour!=null) {
                // The comparison is on the exact string, so an opaque white or fully transparent
                // circle gets primary text colour instead of white, but "#FFFFFFFF" in upper case
                // would not match.
                if(hex!=null&&(hex.equals("#ffffffff")||hex.equals("#00000000")))
                    circle.setTextColor(ContextCompat.getColor(context,R.color.primary_text));
                else
                    circle.setTextColor(ContextCompat.getColor(context,R.color.white));

				background.setColor(colour);
				circle.setText(currentTask.getCategoryCode());
			} else {
				background.setColor(ContextCompat.getColor(context,R.color.green));
				circle.setText("?");
			}
			// The selected state overrides the colours just set, replacing the code with a tick on
			// the action-mode colour.
			if(selectedPositions.contains(cursor.getPosition())) {
				holder.rowAll.setBackground(ContextCompat.getDrawable(context, R.color.light_grey));
				circle.setText(Character.toString('\u2713'));
				circle.setTextColor(ContextCompat.getColor(context,R.color.white));
				background.setColor(ContextCompat.getColor(context,R.color.action_mode));
			} else {
				holder.rowAll.setBackground(ContextCompat.getDrawable(context, R.color.transparent));
				// A recycled row may still show the tick, so the text, text colour and background
				// are set again; with no parsed colour the green set above remains.
				if(colour!=null)
					circle.setText(currentTask.getCategoryCode());
				else
					circle.setText("?");
				if(hex!=null&&(hex.equals("#ffffffff")||hex.equals("#00000000")))
					circle.setTextColor(ContextCompat.getColor(context,R.color.primary_text));
				else
					circle.setTextColor(ContextCompat.getColor(context,R.color.white));

				if(colour!=null) {
					background.setColor(colour);
				}
			}

			holder.nextDue.setVisibility(View.GONE);

			int subtextColor = ContextCompat.getColor(context,R.color.font_subtext);
			TextView lastDone = holder.lastDone;
			lastDone.setTextColor(subtextColor);
			lastDone.setText(currentTask.getLastDaysText());
			lastDone.setVisibility(View.VISIBLE);
			// The last-done text turns green only when a date exists (not "Never") and the
			// schedule repeat number is 0.
			if(!currentTask.getTaskLastDate().equals("Never") && currentTask.getScheduleRepeatNumber()==0) {
				lastDone.setTextColor(ContextCompat.getColor(context,R.color.green_primary));
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false because the list view adds the row itself.
		View view = inflater.inflate(R.layout.row_task_all, parent, false);
		view.setTag(new TaskRowSimpleHolder(view));
		return view;
	}

	public void removeTaskSelectedItem(int position) {
		selectedPositions.remove(position);
	}

	public void resetTaskSelected() {
		selectedPositions.clear();
	}
}
