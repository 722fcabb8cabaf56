/*
 * Shows master task groups in an expandable list inside a dialog, lets the user tick tasks and
 * choose a start date, and hands the chosen ids and date to MasterListService. onCreate sets the
 * static date fields to today, onActivityCreated loads the groups and builds the adapter, and
 * onResume binds the floating buttons. The start date view and the buttons all route through
 * MasterFabClickListener with codes 0 to 3. The adapter and the select and clear helpers work on
 * the same group objects, and each helper refreshes the list after changing them.
 * collectSelectedIds has to run before addSelectedTasks, which sends selectedIds as they stand.
 */
package com.zaltevik.runmylife.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ExpandableListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zaltevik.runmylife.NewMasterTaskActivity;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.adapter.MasterTaskAdapter;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.data.MasterTaskGroup;
import com.zaltevik.runmylife.service.MasterListService;
import com.zaltevik.runmylife.service.MasterTaskServiceImpl;
import com.zaltevik.runmylife.util.UtilDateService;

import app.callbacks.LeaveAppDialog;
import app.callbacks.MasterFabClickListener;

import java.util.ArrayList;

/**
 * Dialog listing master task groups so the user can pick tasks and a start date. The ids go to
 * MasterListService. The date fields are static so the nested StartDatePickerFragment can read and
 * write them.
 */
public class MasterTaskFragment extends DialogFragment {

    public Resources resources;
    public View rootView;
    /**
     * Reused across sends. collectSelectedIds clears it and refills it from the adapter, so it
     * only reflects the ticks present at its last call.
     */
    public final ArrayList<Integer> selectedIds = new ArrayList<>();
    public final UtilDateService dateService = new UtilDateService();
    public final MasterTaskServiceImpl masterTaskService = new MasterTaskServiceImpl();
    /**
     * Raw list from getMasterTaskGroups. Each element is cast to MasterTaskGroup when read, and
     * the adapter is built on this same list object.
     */
    public ArrayList taskGroups;

    public MasterTaskAdapter taskAdapter;
    public FloatingActionButton mainFab, fab2;
    public View secondaryFabLayout, tertiaryFabLayout;
    public boolean fabMenuOpen= false;
    public View fabContainer;

    /**
     * Shared with StartDatePickerFragment. selectedMonth is zero-based, as DatePickerDialog expects,
     * and a selectedYear of 0 means no date has been filled in yet.
     */
    public static String selectedDate;
    public static int selectedYear = 0;
    public static int selectedMonth = 0;
    public static int selectedDay = 0;

    public FragmentActivity activity;

    public static MasterTaskFragment newInstance() {
        return new MasterTaskFragment();
    }

    /**
     * Needs onActivityCreated to have set taskGroups and taskAdapter. Unticks every task in every
     * group, then notifyDataSetChanged redraws the rows, because the adapter holds this same list.
     */
    public void clearTasks() {
        for(int i=0; i < taskGroups.size(); i++) {
            for (int j=0; j < ((MasterTaskGroup) taskGroups.get(i)).getMasterTasks().size(); j++) {
                ((MasterTaskGroup) taskGroups.get(i)).getMasterTasks().get(j).setSelected(false);
            }
        }
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * Mirror of clearTasks: ticks every task in every group, then redraws the list.
     */
    public void selectTasks() {
        for(int i=0; i < taskGroups.size(); i++) {
            for (int j=0; j < ((MasterTaskGroup) taskGroups.get(i)).getMasterTasks().size(); j++) {
                ((MasterTaskGroup) taskGroups.get(i)).getMasterTasks().get(j).setSelected(true);
            }
        }
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the form for a new master task; task_id -1 marks a new task.
     */
    public void addMasterTask() {
        Intent intent = new Intent(activity, NewMasterTaskActivity.class);
        intent.putExtra("task_id", -1);
        startActivity(intent);
    }

    /**
     * If selectedDate is still null, today is sent instead. Without an attached activity the
     * service is not started, but the dialog is still dismissed.
     */
    public final void addSelectedTasks() {
        Intent intent = new Intent(activity, MasterListService.class);
        intent.putIntegerArrayListExtra("ids", selectedIds);
        // Send the start date to the service
        if (selectedDate == null) {
            selectedDate = dateService.getCurrentDate();
        }
        intent.putExtra("startDate", selectedDate);

        if (getActivity() != null) {
            getActivity().startService(intent);
        }

        dismiss();
    }

    /**
     * Reads the ticks from the adapter's groups, not from taskGroups. With two groups whose ticked
     * tasks have ids 4 and 9, selectedIds ends as [4, 9], in group order.
     */
    public final void collectSelectedIds() {
        selectedIds.clear();
        for (MasterTaskGroup group : taskAdapter.getMasterTaskGroups()) {
            for (MasterTask task : group.getMasterTasks()) {
                if (task.isSelected()) {
                    selectedIds.add(task.getId());
                }
            }
        }
    }

    public final void showDatePicker() {

        // Fallback for when the year has not been filled in; onCreate normally sets it first.
        if (selectedYear == 0) {
            String currentDate = dateService.getCurrentDate();
            // Characters 0-3 are read as the year, 5-6 as the month and 8-9 as the day, so
            // getCurrentDate must return a yyyy-MM-dd style string. The month is lowered by one,
            // so 03 becomes 2 for DatePickerDialog.
            selectedYear = Integer.valueOf(currentDate.substring(0,4));
            selectedMonth = Integer.valueOf(currentDate.substring(5,7)) - 1;
            selectedDay = Integer.valueOf(currentDate.substring(8,10));
        }

        DialogFragment newFragment = new StartDatePickerFragment();
        // The picker opens only when a fragment manager is available; otherwise nothing is shown.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            newFragment.show(fragmentManager, "datePicker");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A NullPointerException anywhere in this setup is caught and printed, and any later
        // steps, such as the start date listener, are left undone.
        try {
            rootView = getView();

            if (rootView != null) {

            	// Set up the expandable list view
                ExpandableListView expandableListView = rootView.findViewById(R.id.listView);

                // Set up the adapter for the expandable list view
                taskGroups = masterTaskService.getMasterTaskGroups(activity);
                taskAdapter = new MasterTaskAdapter(getActivity(), taskGroups);

                View empty = rootView.findViewById(android.R.id.empty);

                // Set the adapter along with the empty view
                if (empty != null) {
                    // With the empty view set, a list with no groups shows the placeholder instead
                    // of blank space.
                    expandableListView.setEmptyView(empty);
                }
                expandableListView.setAdapter(taskAdapter);
                // Only the first group is opened, and only when at least one group exists.
                if (taskGroups != null) {
                    if (taskGroups.size() > 0) {
                        expandableListView.expandGroup(0);
                    }
                }

                // Code 0 tells MasterFabClickListener that the start date field was tapped.
                rootView.findViewById(R.id.start_date).setOnClickListener(new MasterFabClickListener(this, 0));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every new instance resets the date fields and selectedDate to today, overwriting the static
        // values left by an earlier instance.
        activity = getActivity();

        // Set the current date
        String currentDate = dateService.getCurrentDate();
        // Parsed the same way as in showDatePicker. selectedDate also gets the unparsed string, so
        // addSelectedTasks has a value even if the picker is never opened.
        selectedYear = Integer.valueOf(currentDate.substring(0,4));
        selectedMonth = Integer.valueOf(currentDate.substring(5,7)) - 1;
        selectedDay = Integer.valueOf(currentDate.substring(8,10));
        selectedDate = currentDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new LeaveAppDialog(this, getActivity(), getTheme(), 1);

        try {
            if (dialog.getWindow() != null) {
                // requestFeature has to run before any content is set on the window, so the title
                // is removed here, before the dialog gets its view.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expandable_list, container, false);
    }

    // Create the date picker
    public static class StartDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        public final UtilDateService dateService = new UtilDateService();

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {

            // Start at the selected date
            DatePickerDialog picker = new DatePickerDialog(getActivity(), this, selectedYear, selectedMonth, selectedDay);

    		/* Inflate the custom title view */
            View titleView = getActivity().getLayoutInflater().inflate(R.layout.fragment_date_picker_title, null);
            // Replaces the picker's default title with the inflated layout.
            picker.setCustomTitle(titleView);
            return picker;
        }

        @Override
        public final void onDateSet(DatePicker view, int year, int month, int day) {

            // Only a callback from a visible picker updates the static fields, which
            // showDatePicker and addSelectedTasks in the parent fragment then read. The month
            // arrives zero-based and is stored as it is, while formatDateForSaving receives all
            // three values to build selectedDate.
            if (view.isShown()) {
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;

                selectedDate = dateService.formatDateForSaving(year, month, day);
            }
        }
    }

    /**
     * Rebinds the FAB buttons on every resume. rootView comes from onActivityCreated, which runs
     * before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();

	    // Set up FAB
        mainFab = rootView.findViewById(R.id.fab);
        secondaryFabLayout = rootView.findViewById(R.id.fab_layout_2);
        tertiaryFabLayout = rootView.findViewById(R.id.fab_layout_3);
        fab2 = rootView.findViewById(R.id.fab2);
        FloatingActionButton fab3 = rootView.findViewById(R.id.fab3);
        fabContainer = rootView.findViewById(R.id.fab_container);

        // Codes 1, 2 and 3 let MasterFabClickListener tell the main button from the two secondary
        // buttons, and each listener gets this fragment. The two layouts and fab2 stay in public
        // fields, unlike fab3.
        mainFab.setOnClickListener(new MasterFabClickListener(this, 1));
        fab2.setOnClickListener(new MasterFabClickListener(this, 2));
        fab3.setOnClickListener(new MasterFabClickListener(this, 3));
    }
}
