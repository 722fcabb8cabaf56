/*
 * Shows a flat list of MasterTask items in which the positions listed in sectionHeaderPositions
 * are header rows (view type 0) and all others are task rows (type 1). A task row shows the name,
 * repeat text from TaskServiceImpl computed against today's date, a hidden or show status, and a
 * category circle, or a tick when its position is in selectedPositions. Both position sets change
 * only through the add, remove and reset methods, and none of those redraws the list.
 */
package com.zaltevik.runmylife.adapter;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.util.UtilDateService;

import app.taskui.MasterTaskRowHolder;

import java.util.List;
import java.util.TreeSet;

public class MasterTaskListAdapter extends ArrayAdapter<MasterTask> {

    public final UtilDateService utilDate;
    public final TreeSet selectedPositions;
    public final TreeSet sectionHeaderPositions;
    public final Context context;
    /**
     * Switches header backgrounds between grey_400 (true) and light_grey (false) on the next
     * getView.
     */
    public boolean highlightHeaders;
    public final TaskServiceImpl taskService;

    public MasterTaskListAdapter(Context context, int resId, List<MasterTask> items) {
        super(context, resId, items);
        utilDate = new UtilDateService();
        selectedPositions = new TreeSet();
        this.context = context;
        taskService = new TaskServiceImpl();
        sectionHeaderPositions = new TreeSet();
        highlightHeaders = false;
    }

    public void addSectionHeaderItem(int position) {
        sectionHeaderPositions.add(position);
    }

    public void addTaskSelectedItem(int position) {
        selectedPositions.add(position);
    }

    public int getItemViewType(int position) {
        // getViewTypeCount is not overridden and keeps the ArrayAdapter default of 1, so
        // convertView may be of either kind; getView checks for this below.
        return (!sectionHeaderPositions.contains(position)) ? 1 : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MasterTaskRowHolder holder = null;
        MasterTask task = null;

        int type = getItemViewType(position);

        View view = convertView;
        if (view != null) {
            holder = (MasterTaskRowHolder) view.getTag();
            // A view with a header holder is always discarded, and a task view is discarded for a
            // header row, so only task views are reused, and only for task rows.
            if (type == 0 && holder.header == null) {
                view = null;
            } else if (holder.header != null) {
                view = null;
            }
        }

        if (view == null) {
            // If the inflater service is null, view stays null and null is returned.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                if (type == 1) {
                    view = inflater.inflate(R.layout.row_task_master_task, parent, false);
                } else {
                    view = inflater.inflate(R.layout.row_header, parent, false);
                }
            }
            if (view != null) {
                holder = new MasterTaskRowHolder(view);
                view.setTag(holder);
            }
        }

        // Header positions also hold a MasterTask, whose heading supplies the header text.
        task = this.getItem(position);

        if (type == 0) {
            if (holder != null && holder.header != null && task != null) {
                TextView headerView = holder.header;
                View headerLayout = holder.headerLayout;
                if (highlightHeaders)
                    headerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_400));
                else
                    headerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.light_grey));
                String heading = task.getHeading();
                headerView.setText(heading.toUpperCase());
            }
        } else {
            if (view != null && holder.taskName != null && task != null && task.getName() != null) {

                String name = task.getName();

                TextView taskName = holder.taskName;
                taskName.setText(name);

                TextView circle = holder.circle;
                GradientDrawable background = (GradientDrawable) circle.getBackground();

                Category category = task.getCategory();
                Integer colour = null;
                // colour stays null when there is no category, when the hex value is null, or when
                // parseColor rejects it.
                if (category != null) {
                    try {
                        final String hex = category.getColourHexCode();
                        if (hex != null) {
                            colour = Color.parseColor(hex);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                Integer repeatNumber = task.getRepeatNumber();
                String repeatFrequency = task.getRepeatFrequency();
                String currentDate = utilDate.getCurrentDate();
                // Built fresh on each bind from the task's repeat number and frequency and from
                // today's date.
                String next = taskService.getRepeatText(context, repeatNumber, repeatFrequency, currentDate, false);
                // A null or empty next-date text clears what a recycled row showed.
                if (next != null && !next.isEmpty()) {
                    holder.frequency.setText(next);
                } else {
                    holder.frequency.setText("");
                }

                TextView status = holder.status;
                // A deleted task is shown as hidden in the overdue colour.
                if (task.isDeleted()) {
                    status.setText(context.getString(R.string.status_hidden));
                    status.setTextColor(ContextCompat.getColor(context, R.color.overdue));
                } else {
                    status.setText(context.getString(R.string.status_show));
                    status.setTextColor(ContextCompat.getColor(context, R.color.font_subtext));
                }
                // A selected row shows a tick on the action-mode colour in place of the category.
                if (selectedPositions.contains(position)) {
                    holder.row.setBackground(ContextCompat.getDrawable(context, R.color.light_grey));
                    circle.setText(Character.toString('\u2713'));
                    circle.setTextColor(ContextCompat.getColor(context, R.color.white));
                    background.setColor(ContextCompat.getColor(context, R.color.action_mode));
                } else {
                    holder.row.setBackground(ContextCompat.getDrawable(context, R.color.transparent));
                    if (category != null) {
                        // Opaque white or fully transparent categories get primary text colour so
                        // the code stays readable; the match is on the exact lower-case string.
                        if (category.getColourHexCode() != null && (category.getColourHexCode().equals("#ffffffff") || category.getColourHexCode().equals("#00000000")))
                            circle.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                        else
                            circle.setTextColor(ContextCompat.getColor(context, R.color.white));
                    }

                    if (colour != null) {
                        background.setColor(colour);
                        circle.setText(category.getCode());
                    } else {
                        background.setColor(ContextCompat.getColor(context, R.color.green));
                        // Without a parsed colour, the circle falls back to green with the first
                        // letter of the category name, for example "H" for "Home".
                        String categoryName = task.getCategoryName();
                        circle.setText(categoryName.substring(0, 1));
                    }
                }
            }
        }

        return view;
    }

    public boolean isEnabled(int position) {
        // Header rows are disabled, so they cannot be clicked or selected.
        return !sectionHeaderPositions.contains(position);
    }

    public void removeTaskSelectedItem(int position) {
        selectedPositions.remove(position);
    }

    public void resetSectionHeader() {
        sectionHeaderPositions.clear();
    }

    public void resetTaskSelected() {
        selectedPositions.clear();
    }
}
