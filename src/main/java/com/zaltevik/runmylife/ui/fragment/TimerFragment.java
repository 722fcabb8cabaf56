/*
 * Shows a timer dialog for one task. onCreate loads the task and its category through the
 * services, and onActivityCreated fills in the task name and the coloured category badge and
 * decides whether the Chronometer runs. Elapsed time is kept in milliseconds and survives
 * recreation through the "time" and "started" saved-state keys; startTimer turns it back into a
 * chronometer base. Without premium features, a layout with ads is inflated, MobileAds is
 * initialised, and the adView follows pause, resume and destroy. The host must implement
 * TabletAware; on phones the dialog is widened to full width.
 */
package com.zaltevik.runmylife.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.service.TaskHistoryServiceImpl;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import app.listeners.AdInitListener;

import util.ErrorMessages;

import androidx.core.content.ContextCompat;

import app.callbacks.LeaveAppDialog;
import app.callbacks.TabletAware;

import app.views.TimerViewHolder;

public class TimerFragment extends DialogFragment {

    public final TaskServiceImpl taskService;
    public final CategoryServiceImpl categoryService;
    public final TaskHistoryServiceImpl taskHistoryService;

    public TimerViewHolder viewHolder;
    public View view;
    public Integer taskId;
    public Task task;
    public Category category;
    public TabletAware callbacks;
    public Integer historyTaskId;
    public boolean timerStarted = false;
    /**
     * Elapsed milliseconds: set from the saved state in onCreate and refreshed from the
     * chronometer only in onSaveInstanceState while the timer runs.
     */
    public long elapsedTime = 0;
    public Integer timerCount = 0;
    public FragmentActivity activity;
    public AdView adView;
    public AdRequest adRequest;
    /**
     * True only after recreation from saved state; onActivityCreated then follows the saved
     * running flag instead of the auto-start preference.
     */
    public boolean wasRestored = false;
    public boolean hasPremium = false;

    public TimerFragment() {
        taskService = new TaskServiceImpl();
        categoryService = new CategoryServiceImpl();
        taskHistoryService = new TaskHistoryServiceImpl();
    }

    /**
     * Only the task id is passed; historyTaskId and category are derived from the loaded task in
     * onCreate.
     */
    public static TimerFragment newInstance(int taskId) {
        TimerFragment fragment = new TimerFragment();
        Bundle args = new Bundle();
        args.putInt("taskId", taskId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The base is now minus the elapsed time, so the display continues from there. For example,
     * elapsed 90000 at elapsedRealtime 500000 gives base 410000, and the chronometer shows 1:30
     * and keeps counting. Needs viewHolder, which onActivityCreated creates.
     */
    public final void startTimer(long base) {
        timerStarted = true;
        viewHolder.playButton.setImageResource(R.drawable.ic_pause_white_24dp);
        viewHolder.chronometer.setBase(SystemClock.elapsedRealtime() - base);
        viewHolder.chronometer.start();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (view == null) {
            view = getView();
        }

        if (view != null) {
            if (!hasPremium) {
                MobileAds.initialize(activity, new AdInitListener(this, 1));
            }

            if (viewHolder == null) {
                viewHolder = new TimerViewHolder(this);
            }

            viewHolder.taskName.setText(task.getName());
            GradientDrawable shape = (GradientDrawable) viewHolder.categoryCode.getBackground();
            Integer colorCode = null;
            String colour = category.getColourHexCode();
            try {
                // Throws for a null or malformed colour string; the catch leaves colorCode null,
                // which selects the green "?" badge below.
                colorCode = Color.parseColor(colour);
            } catch (NullPointerException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            if (colorCode != null) {
                // An opaque white or fully transparent badge gets the primary_text colour so the
                // code stays readable; any other colour gets white text.
                if (colour != null && (colour.equals("#ffffffff") || colour.equals("#00000000"))) {
                    viewHolder.categoryCode.setTextColor(ContextCompat.getColor(activity, R.color.primary_text));
                } else {
                    viewHolder.categoryCode.setTextColor(ContextCompat.getColor(activity, R.color.white));
                }
                shape.setColor(colorCode);
                viewHolder.categoryCode.setText(category.getCode());
            } else {
                shape.setColor(ContextCompat.getColor(activity, R.color.green));
                viewHolder.categoryCode.setText("?");
            }

            if (!hasPremium) {
                adView.setVisibility(View.VISIBLE);
            }
        }

        if (!wasRestored) {
            // On a fresh open, the timer starts here only when prefs_start_timer is true; the
            // default is false.
            if (UtilPreferenceService.getBooleanDefaultPreferences(activity, "prefs_start_timer", false)) {
                startTimer(elapsedTime);
            }
        } else if (timerStarted) {
            // Restored while running: counting resumes from the saved elapsed time.
            startTimer(elapsedTime);
        } else if (elapsedTime > 0) {
            // Restored while paused with time recorded: the chronometer is stopped and its base
            // set so it shows the saved value without counting.
            viewHolder.chronometer.stop();
            viewHolder.chronometer.setBase(SystemClock.elapsedRealtime() - elapsedTime);
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            callbacks = (TabletAware) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement Callbacks"));
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            taskId = arguments.getInt("taskId");
            // If the task is not found, historyTaskId and category stay null.
            task = taskService.getTask(activity, taskId);
            if (task != null) {
                historyTaskId = task.getHistoryTaskId();
                category = categoryService.getCategory(activity, task.getCategoryId());
            }
        }
        if (savedInstanceState != null) {
            // These keys match the ones written in onSaveInstanceState.
            elapsedTime = savedInstanceState.getLong("time");
            timerStarted = savedInstanceState.getBoolean("started");
            wasRestored = true;
        }

        if (UtilPreferenceService.hasPremiumFeatures(activity)) {
            hasPremium = true;
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature is requested before the dialog gets any content.
        LeaveAppDialog dialog = new LeaveAppDialog(this, getActivity(), getTheme(), 2);

        try {
            if (dialog.getWindow() != null) {
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // hasPremium is already set here because onCreate runs before onCreateView.
        if (!hasPremium) {
            return inflater.inflate(R.layout.fragment_timer_with_ads, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_timer, container, false);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    public void onResume() {
        super.onResume();
        try {
            // The host's isTablet answer decides the sizing; tablets keep the dialog's default
            // size.
            if (!callbacks.isTablet()) {
                if (getDialog() != null && getDialog().getWindow() != null) {
                    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                    // On phones only, the dialog fills the width and wraps its height.
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    getDialog().getWindow().setAttributes(params);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        if (adView != null) {
            adView.resume();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (timerStarted) {
            // For example, base 410000 read at elapsedRealtime 530000 stores 120000. When paused,
            // the last stored value is saved unchanged.
            elapsedTime = SystemClock.elapsedRealtime() - viewHolder.chronometer.getBase();
        }
        outState.putLong("time", elapsedTime);
        outState.putBoolean("started", timerStarted);
    }
}
