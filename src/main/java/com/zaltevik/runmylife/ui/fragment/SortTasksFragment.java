/*
 * Shows a dialog for choosing a three-level task sort order from category, time of day and task
 * name. The nine radio buttons form a grid of three levels by three keys. The stored integer
 * "SORTING" picks one of six permutations to pre-check, and each radio gets a listener that is
 * handed the other radios it must adjust. Save and cancel buttons get a shared dialog click
 * listener, and the host activity must implement TaskListUpdater.
 */
package com.zaltevik.runmylife.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import app.callbacks.SixSortRadioListener;
import app.callbacks.SortRadioListener;
import app.callbacks.SortTasksDialogClickListener;
import app.callbacks.TaskListUpdater;

import util.ErrorMessages;

public class SortTasksFragment extends DialogFragment {
    /**
     * Taken from the host in onAttach; a host without TaskListUpdater gets a ClassCastException.
     */
    public TaskListUpdater callbacks;
    public View rootView;
    /**
     * Holds one of the permutation codes 1 to 6 and starts at 1 until the stored value is read.
     */
    public int sortOrder = 1;
    /**
     * Captured in onCreate and used as the context for reading the stored sort order.
     */
    public FragmentActivity activity;

    public static SortTasksFragment newInstance() {
        return new SortTasksFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (rootView == null)
            rootView = getView();
        if (rootView != null) {
            // Set radio buttons according to existing sorting.
            final RadioButton l1Cat = rootView.findViewById(R.id.l1_category);
            final RadioButton l2Cat = rootView.findViewById(R.id.l2_category);
            final RadioButton l3Cat = rootView.findViewById(R.id.l3_category);
            final RadioButton l1Time = rootView.findViewById(R.id.l1_time_of_day);
            final RadioButton l2Time = rootView.findViewById(R.id.l2_time_of_day);
            final RadioButton l3Time = rootView.findViewById(R.id.l3_time_of_day);
            final RadioButton l1Task = rootView.findViewById(R.id.l1_task_name);
            final RadioButton l2Task = rootView.findViewById(R.id.l2_task_name);
            final RadioButton l3Task = rootView.findViewById(R.id.l3_task_name);
            final Button cancelButton = rootView.findViewById(R.id.sort_cancel);
            final Button saveButton = rootView.findViewById(R.id.sort_save);
            // An absent value falls back to 1, which is category, then time, then task.
            sortOrder = UtilPreferenceService.getIntegerPreferences(activity, "SORTING", 1);
            // Codes map as 1 category-time-task, 2 category-task-time, 3 time-category-task, 4
            // time-task-category, 5 task-category-time and 6 task-time-category; any other value
            // is shown like code 1.
            switch (sortOrder) {
                case 1:
                    l1Cat.setChecked(true);
                    l2Time.setChecked(true);
                    l3Task.setChecked(true);
                    break;
                case 2:
                    l1Cat.setChecked(true);
                    l2Task.setChecked(true);
                    l3Time.setChecked(true);
                    break;
                case 3:
                    l1Time.setChecked(true);
                    l2Cat.setChecked(true);
                    l3Task.setChecked(true);
                    break;
                case 4:
                    l1Time.setChecked(true);
                    l2Task.setChecked(true);
                    l3Cat.setChecked(true);
                    break;
                case 5:
                    l1Task.setChecked(true);
                    l2Cat.setChecked(true);
                    l3Time.setChecked(true);
                    break;
                case 6:
                    l1Task.setChecked(true);
                    l2Time.setChecked(true);
                    l3Cat.setChecked(true);
                    break;
                default:
                    l1Cat.setChecked(true);
                    l2Time.setChecked(true);
                    l3Task.setChecked(true);
            }
            // First and third level radios use SortRadioListener with five other radios and
            // indexes 0 to 5; second level radios use SixSortRadioListener with six other radios
            // and indexes 0 to 2. Listeners are attached after the initial checks, so pre-checking
            // does not fire them.
            l1Cat.setOnCheckedChangeListener(new SortRadioListener(this, l2Cat, l3Time, l2Task, l3Task, l2Time, 0));
            l2Cat.setOnCheckedChangeListener(new SixSortRadioListener(this, l3Cat, l1Time, l1Task, l3Task, l3Time, l2Time, 0));
            l3Cat.setOnCheckedChangeListener(new SortRadioListener(this, l1Cat, l2Time, l1Task, l2Task, l1Time, 1));
            l1Time.setOnCheckedChangeListener(new SortRadioListener(this, l2Time, l3Cat, l2Task, l3Task, l2Cat, 2));
            l2Time.setOnCheckedChangeListener(new SixSortRadioListener(this, l3Time, l1Task, l1Cat, l3Cat, l3Task, l2Task, 1));
            l3Time.setOnCheckedChangeListener(new SortRadioListener(this, l1Time, l2Task, l1Cat, l2Cat, l1Task, 3));
            l1Task.setOnCheckedChangeListener(new SortRadioListener(this, l2Task, l3Cat, l2Time, l3Time, l2Cat, 4));
            l2Task.setOnCheckedChangeListener(new SixSortRadioListener(this, l3Task, l1Cat, l3Time, l1Time, l3Cat, l2Cat, 2));
            l3Task.setOnCheckedChangeListener(new SortRadioListener(this, l1Task, l2Cat, l1Time, l2Time, l1Cat, 5));

            // Both buttons share one listener class and are told apart by 1 for cancel and 0 for
            // save.
            cancelButton.setOnClickListener(new SortTasksDialogClickListener(this, 1));
            saveButton.setOnClickListener(new SortTasksDialogClickListener(this, 0));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            callbacks = (TaskListUpdater) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement Callbacks"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the title bar; if the window is null, the caught NullPointerException is printed
        // and the dialog is returned with its default window.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_sorting, container, false);
    }
}
