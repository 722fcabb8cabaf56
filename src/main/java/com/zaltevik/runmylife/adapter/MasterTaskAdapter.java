/*
 * Shows MasterTaskGroup headers with their MasterTask children as check boxes in an expandable
 * list. Each child's check box carries its MasterTask as a tag, so the single
 * MasterTaskCheckListener per row view can tell which task changed. Each group header is rebuilt
 * on every getGroupView with a "selected/total" count taken from the tasks' isSelected flags. All
 * ids are 0 and hasStableIds is false.
 */
package com.zaltevik.runmylife.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.data.MasterTaskGroup;

import app.taskui.MasterTaskCheckListener;
import app.taskui.SelectionHolder;

import java.util.ArrayList;

public class MasterTaskAdapter extends BaseExpandableListAdapter {

    public final LayoutInflater inflater;
    /**
     * Shared with the caller, because getMasterTaskGroups returns this same list object.
     */
    public final ArrayList groups;

    public MasterTaskAdapter(Activity context, ArrayList<MasterTaskGroup> groups) {
        this.groups = groups;
        inflater = context.getLayoutInflater();
    }

    public Object getChild(int groupPosition, int childPosition) {
        return ((MasterTaskGroup) groups.get(groupPosition)).getMasterTasks().get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group id is 0, which matches hasStableIds returning false.
        return 0;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SelectionHolder holder;
        // The check listener is attached only when a row is first inflated; a reused row keeps it
        // and only gets its tag changed.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_master_task, parent, false);
            holder = new SelectionHolder(convertView);
            MasterTaskCheckListener listener = new MasterTaskCheckListener(this, holder);
            CheckBox checkBox = holder.checkBox;
            checkBox.setOnCheckedChangeListener(listener);
            convertView.setTag(holder);
            // The tag is set before setChecked further down because setChecked can fire the check
            // listener on a reused box, and the tag must already point at this row's task.
            checkBox.setTag(((MasterTaskGroup) groups.get(groupPosition)).getMasterTasks().get(childPosition));
        } else {
            holder = (SelectionHolder) convertView.getTag();
            holder.checkBox.setTag(((MasterTaskGroup) groups.get(groupPosition)).getMasterTasks().get(childPosition));
        }
        // Reads back the same holder in both branches, so this reassignment changes nothing.
        holder = (SelectionHolder) convertView.getTag();
        MasterTask task = (MasterTask) getChild(groupPosition, childPosition);
        String name = task.getName();
        holder.checkBox.setText(name);
        boolean selected = ((MasterTaskGroup) groups.get(groupPosition)).getMasterTasks().get(childPosition).isSelected();
        holder.checkBox.setChecked(selected);
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return ((MasterTaskGroup) groups.get(groupPosition)).getMasterTasks().size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_group_header, parent, false);
        CheckedTextView headerView = convertView.findViewById(R.id.task_header);
        MasterTaskGroup group = (MasterTaskGroup) getGroup(groupPosition);
        String header;
        // For example, a header "Kitchen" with 2 of its 5 tasks selected shows "Kitchen (2/5)". A
        // null group or header leaves the text of a recycled view unchanged.
        if (group != null && group.getGroupHeader() != null) {
            header = group.getGroupHeader();
            header = header + " (";
            int selected = 0;
            for (MasterTask task : group.getMasterTasks()) {
                if (task.isSelected())
                    selected++;
            }
            header = header + Integer.valueOf(selected).toString() + "/" + String.valueOf(group.getMasterTasks().size()) + ")";
        } else
            header = null;
        if (header != null)
            headerView.setText(header);

        ImageView expandImg = convertView.findViewById(R.id.expandImage);

        // An expanded group shows the down arrow and a collapsed one the up arrow; a layout
        // without the image is skipped.
        if (isExpanded) {
            if (expandImg != null)
                expandImg.setImageResource(R.drawable.ic_arrow_down_black_24dp);
        } else {
            if (expandImg != null)
                expandImg.setImageResource(R.drawable.ic_arrow_up_black_24dp);
        }
        return convertView;
    }

    public ArrayList<MasterTaskGroup> getMasterTaskGroups() {
        return groups;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable as list items, so taps reach only the check box.
        return false;
    }
}
