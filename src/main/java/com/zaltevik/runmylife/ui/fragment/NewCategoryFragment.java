/*
 * Add and edit screen for a category. It loads a stored category by id, fills the code, name,
 * colour and count fields, and saves the form as a new or updated record. onCreate reads the
 * premium flag and loads the category, onCreateView picks the paid or plain layout from that flag,
 * and onActivityCreated and onResume fill the views held in CategoryFieldViews. hexCode is kept
 * across recreation under "hex" and wins over the category's stored colour. The host activity must
 * implement CategoryFragmentCallbacks, which handles deletion and the title.
 */
package com.zaltevik.runmylife.ui.fragment;

import androidx.core.content.ContextCompat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.fields.DaysFieldClickListener;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.service.MasterTaskServiceImpl;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.listeners.DialogCancelListener;

import util.ErrorMessages;

import app.callbacks.CategoryDialogClickListener;
import app.callbacks.CategoryFieldViews;
import app.callbacks.CategoryFragmentCallbacks;

public class NewCategoryFragment extends Fragment {
    public FragmentActivity activity;
    public final TaskServiceImpl taskService = new TaskServiceImpl();

    /**
     * Marks a category that is not stored yet; onSave treats an id equal to it as a new record.
     */
    public static final int NO_ID = 0;
    /**
     * Colour for the form, as a string for Color.parseColor. It stays null until it is restored,
     * picked, loaded from the category or defaulted to pink in onResume.
     */
    public String hexCode = null;
    /**
     * Name the category had when loaded; onSave uses it to rename references in master tasks.
     */
    public String originalName = null;
    /**
     * Shown in the form and read by onPrepareOptionsMenu to enable the delete actions.
     * masterTaskCount stays 0 without premium.
     */
    public Integer taskCount = 0;
    public Integer masterTaskCount = 0;
    public Category category;
    public boolean premium = false;

    public final MasterTaskServiceImpl masterTaskService = new MasterTaskServiceImpl();
    public final CategoryServiceImpl categoryService = new CategoryServiceImpl();

    public CategoryFieldViews views;
    public CategoryFragmentCallbacks callbacks;

    /**
     * The id is put only when the category has one. An empty bundle still makes onCreate load the
     * category with id NO_ID.
     */
    public static NewCategoryFragment newInstance(Category category) {
        NewCategoryFragment frag = new NewCategoryFragment();
        Bundle args = new Bundle();

        if (category.getId() != null) {
            args.putInt("id", category.getId());
        }

        frag.setArguments(args);
        return frag;
    }

    /**
     * Without arguments, category stays null, so the screen works as an add form.
     */
    public static NewCategoryFragment newInstance() {
        return new NewCategoryFragment();
    }

    /**
     * Needs views and activity to be set. An unparsable code is logged and leaves the swatch
     * unchanged.
     */
    public final void applyHexColour() {

        GradientDrawable bgShape = (GradientDrawable) views.colourView.getBackground();
        Integer intColour = null;

        try {
            intColour = Color.parseColor(hexCode);
        } catch (IllegalArgumentException e) {
            Log.e("AddEditCategoryFragment", hexCode);
            e.printStackTrace();
        }

        // Set the background colour of the colour view
        if (intColour != null) {

            // The match is exact and case sensitive. Fully transparent and opaque white get dark
            // text and a label. Any other colour, including "#FFFFFFFF" in upper case, gets white
            // text and no label.
            switch (hexCode) {
                case "#00000000":
                    views.colourView.setTextColor(ContextCompat.getColor(activity,
                            R.color.primary_text));
                    views.colourView.setText(getString(R.string
                            .transparent_code));
                    break;
                case "#ffffffff":
                    views.colourView.setTextColor(ContextCompat.getColor(activity,
                            R.color.primary_text));
                    views.colourView.setText(getString(R.string.white_code));
                    break;
                default:
                    views.colourView.setTextColor(ContextCompat.getColor(activity,
                            R.color.white));
                    views.colourView.setText("");
            }

            bgShape.setColor(intColour);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        if (view != null) {

            // Created lazily here or in onResume, whichever runs first, so both use one instance.
            if (views == null) {
                views = new CategoryFieldViews(this);
            }

            if (category != null) {
                taskCount = category.getTaskCount();
                int finishedTaskCount = category.getFinishedTaskCount();

                views.taskCountView.setText(taskCount.toString());
                views.taskCountView.setVisibility(View.VISIBLE);
                views.taskLabelView.setVisibility(View.VISIBLE);
                views.codeView.setText(category.getCode());
                views.nameView.setText(category.getName());
                originalName = category.getName();

                // The use and master task fields belong to the paid layout, so they are touched
                // only with premium.
                if (premium) {
                    views.useValueView.setVisibility(View.VISIBLE);
                    views.useLabelView.setVisibility(View.VISIBLE);
                    views.masterTaskCountView.setVisibility(View.VISIBLE);
                    views.masterTaskLabelView.setVisibility(View.VISIBLE);
                    views.useValueView.setText(category.getUse(activity));
                    masterTaskCount = category.getMasterTaskCount();
                    views.masterTaskCountView.setText(masterTaskCount.toString());
                }

                // The finished count and its label stay hidden when the count is zero.
                if (finishedTaskCount > 0) {
                    views.finishedTaskCountView.setVisibility(View.VISIBLE);
                    views.finishedTaskLabelView.setVisibility(View.VISIBLE);
                    views.finishedTaskCountView.setText(Integer.toString(finishedTaskCount));
                }

                // Rebuilds the menu so onPrepareOptionsMenu sees the counts just loaded.
                if (getActivity() != null)
                    getActivity().invalidateOptionsMenu();

                // A restored or already picked colour is kept; the stored one is used only when
                // none is set.
                if (hexCode == null) {
                    hexCode = category.getColourHexCode();
                    if (hexCode != null) {
                        applyHexColour();
                    }
                }

            } else {
                // A new category has no tasks yet.
                views.taskCountView.setText("0");
            }

            FloatingActionButton fab = view.findViewById(R.id.fab);
            if (fab != null) {
                // Code 8 tells DaysFieldClickListener which action the button stands for.
                fab.setOnClickListener(new DaysFieldClickListener(this, 8));
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrows with a message naming the context, so a host that lacks the callbacks fails
            // at attach time.
            callbacks = (CategoryFragmentCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement NewCategoryFragment callbacks"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = getActivity();

        // Set here because onCreateView, which runs after onCreate, chooses the layout from it.
        if (UtilPreferenceService.hasPremiumFeatures(activity)) {
            premium = true;
        }

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The counts are updated before getCategory, so the loaded category reflects whatever
            // that update stored.
            int categoryId = bundle.getInt("id", NO_ID);
            categoryService.updateCategoryTaskCountsAndUsage(activity, categoryId, null);
            category = categoryService.getCategory(activity, categoryId);
        }

        // Restore data from previous instance
        if (savedInstanceState != null) {
            // Only onActivityCreated and onResume fill hexCode, and only while it is null, so a
            // restored value survives recreation.
            hexCode = savedInstanceState.getString("hex");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_category, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (premium) {
            return inflater.inflate(R.layout.fragment_add_edit_category_paid, container, false);
        }
        return inflater.inflate(R.layout.fragment_add_edit_category, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_delete_category:

               // Deleting the category asks for no confirmation here; the menu item is only
               // enabled when nothing belongs to the category.
               callbacks.deleteCategory(category, premium);
               return true;
            case R.id.action_delete_tasks:
                // Task deletion asks first. CategoryDialogClickListener gets code 0 here and 1 for
                // master tasks, while DialogCancelListener gets 18 and 19.
                AlertDialog.Builder tasksBuilder = new AlertDialog.Builder(activity);
                tasksBuilder.setMessage(activity.getString(R.string.action_confirm_delete));
                tasksBuilder.setCancelable(true).setPositiveButton(
                        R.string.action_delete, new CategoryDialogClickListener(this, 0)).setNegativeButton(
                        android.R.string.cancel, new DialogCancelListener(18));
                tasksBuilder.create().show();
                return true;
            case R.id.action_delete_master_tasks:
                AlertDialog.Builder masterTasksBuilder = new AlertDialog.Builder(activity);
                masterTasksBuilder.setMessage(activity.getString(R.string.action_confirm_delete));
                masterTasksBuilder.setCancelable(true).setPositiveButton(
                        R.string.action_delete, new CategoryDialogClickListener(this, 1)).setNegativeButton(
                        android.R.string.cancel, new DialogCancelListener(19));
                masterTasksBuilder.create().show();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_delete_tasks).setEnabled(taskCount > 0);
        menu.findItem(R.id.action_delete_master_tasks).setEnabled(masterTaskCount > 0);
        // The category can be deleted only when it exists and has no tasks and no master tasks.
        // With taskCount 3 and masterTaskCount 0, delete tasks is enabled and delete category is
        // not.
        menu.findItem(R.id.action_delete_category).setEnabled((category != null) && (taskCount == 0) && (masterTaskCount == 0));
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // The host must also be an AppCompatActivity or this cast throws.
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (ab != null) {
                ab.setElevation(0);
            }
        }

        if (views == null) {
            views = new CategoryFieldViews(this);
        }

        if (category == null) {
            // Set to pink
            Resources res = getResources();
            // Only a new category gets the default pink, and only when no colour was restored or
            // picked.
            if (hexCode == null) {
                hexCode = res.getString(R.string.pink);
            }
            callbacks.setTitle(getString(R.string.action_category_add));
        } else {
            callbacks.setTitle(getString(R.string.action_category_edit));
        }

        if (views != null) {
            // Repaints the swatch on every resume with whatever hexCode holds now.
            applyHexColour();
        }
    }

    /**
     * Returns false for an empty code or name, after showing a toast, and when a null reference is
     * caught part way through. Otherwise it returns true.
     */
    public boolean onSave() {
        try {
            boolean newRecord = false;
            int id = NO_ID;

            // A null category means add mode. The blank one made here has a null id, which leads
            // to the new record path below.
            if (category == null) {
                category = new Category();
            }

            String code = views.codeView.getText().toString();
            if (code.isEmpty()) {
                Toast.makeText(activity, R.string.dialog_category_code,
                        Toast.LENGTH_SHORT).show();
                return false;
            }

            String name = views.nameView.getText().toString();
            if (name.equals("")) {
                Toast.makeText(activity, R.string.dialog_category_name,
                        Toast.LENGTH_SHORT).show();
                return false;
            }

            // Both fields are set only after both checks pass, so a failed check leaves the
            // category untouched.
            category.setCode(code);
            category.setName(name);

            // A null hexCode keeps the category's existing colour.
            if (hexCode != null) {
                category.setColourHexCode(hexCode);
            }

            if (category.getId() != null) {
                id = category.getId();
            }

            // An id of NO_ID (0) means the category is not stored yet.
            if (id == NO_ID) {
                newRecord = true;
            }

            if (newRecord) {
                // Set the sort order
                category.setSortOrder(categoryService.getNextSortOrder(activity));

                // Unfilter the category so it shows in the list if we are currently filtered
                if (!categoryService.isFiltered(activity, "category_selected", Category.CATEGORY_USE_MASTER_LIST_ONLY)) {
                    categoryService.resetFilters(activity);
                }

                category.setSelected(1);

                // Insert the category into the database
                Uri uri = categoryService.insertNewCategory(activity, category);

                // Add the category name as an id if not already in the list
                masterTaskService.addCategoryId(activity, category.getName());

                // The new id is the second path segment of the returned Uri, so a path of /x/42
                // gives id 42. The counts call below then runs with that id.
                id = Integer.valueOf(uri.getPathSegments().get(1));

                // Check if the category's name was used in a category field of a
                // master task
                categoryService.updateCategoryTaskCountsAndUsage(activity, id, null);

            } else {
                // Updated under the id it was loaded with.
                categoryService.updateCategory(activity, category, id);

                // Change the category name in the master task table if it has changed
                if (originalName != null) {
                    // Runs whenever a name was loaded, even if it did not change, and replaces
                    // originalName with the current name in master tasks.
                    masterTaskService.updateCategoryName(activity, category.getName(), originalName);
                }

                categoryService.updateCategoryTaskCountsAndUsage(activity, id, null);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Save data
        outState.putString("hex", hexCode);

        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps the picked colour and repaints the swatch at once, so views must already exist.
     */
    public void setHexCode(String hexCode) {
        this.hexCode = hexCode;
        applyHexColour();
    }
}
