/*
 * Provides the form for creating or editing a master task: its name, repeat count and unit,
 * category and deleted flag. onCreate fills the repeat-unit spinner and reads an optional task_id
 * extra. If that extra is present, loadTask copies the stored task into the form. onResume builds
 * the MasterTaskFormViews binding if it is missing, and calls showCategory when no category is
 * chosen yet. onSave validates the inputs and builds a fresh MasterTask from them, then restores a
 * deleted match, asks about a duplicate, inserts or updates, and refreshes category counts.
 * Throughout, taskId == -1 means new-task mode, and selectedCategory is the state that the
 * category callback, showCategory and onSave share.
 */
package com.zaltevik.runmylife;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.service.MasterTaskServiceImpl;
import com.zaltevik.runmylife.service.UpdateCategoryCountsAndUsageService;
import com.zaltevik.runmylife.ui.fragment.CategoryFragment;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;
import com.zaltevik.runmylife.util.UtilStaticService;

import androidx.core.content.ContextCompat;

import app.listeners.DialogCancelListener;
import app.listeners.DialogConfirmListener;

import app.forms.MasterTaskFormViews;

import app.callbacks.FragmentInteractionListener;

/**
 * Category ids that arrive through onFragmentInteraction go straight into showCategory.
 */
public class NewMasterTaskActivity extends AppCompatActivity implements FragmentInteractionListener{

    /**
     * Set to this in onCreate and used as the Context for services, toasts and preferences, so it
     * is null until onCreate runs.
     */
    public NewMasterTaskActivity activity;
    /**
     * Created lazily by loadTask or onResume, whichever runs first; every form read and write
     * casts one of its views.
     */
    public MasterTaskFormViews binding;
	public final CategoryServiceImpl categoryService = new CategoryServiceImpl();
	public final MasterTaskServiceImpl masterTaskService = new MasterTaskServiceImpl();
	public static final int ZERO_VALUE = 0;
	public final TaskServiceImpl taskService = new TaskServiceImpl();
	public final UtilDateService dateService = new UtilDateService();
	/**
	 * Written only by showCategory; onSave refuses to save while it is null or has no name.
	 */
	public Category selectedCategory = null;
    /**
     * Holds the stored task once loadTask has run; onSave compares its category id with the edited
     * one to decide which category counts to refresh.
     */
    public MasterTask task;
    /**
     * -1 means a new task; any other value puts the screen into edit mode for that id.
     */
    public int taskId = -1;

    public NewMasterTaskActivity() {
        task = new MasterTask();
    }

    @Override
	public final void onCreate(Bundle savedInstanceState) {
        activity = this;

		// Applies the theme and the recents-screen label, icon and primary colour before
		// super.onCreate, so the layout inflates with the app theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTheme(MyApplication.themeId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                String appName = getString(R.string.app_name);
                MyApplication.loadThemeColours(activity);
                ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(appName, icon, MyApplication.primaryColour);
                setTaskDescription(td);
            }
        }
			
		super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_new_master_task);

            // Spinner positions 0 to 3 mean day, week, month and year; loadTask and
            // getRepeatFrequencyCode map these same positions to D, W, M and Y, so the order must
            // stay aligned.
            String[] items = new String[] {getString(R.string.day),
                    getString(R.string.week),
                    getString(R.string.month),
                    getString(R.string.year)};
            Spinner spinner = findViewById(R.id.repeat_value);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_textview, items);
            adapter.setDropDownViewResource(R.layout.spinner_textview);
            spinner.setAdapter(adapter);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setElevation(ZERO_VALUE);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // With no extras, taskId stays -1 and the screen opens empty for a new task.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                taskId = extras.getInt("task_id");
            }
            if (taskId != -1) {
                loadTask();
            }
        } catch (RuntimeException e) {
		    // Any RuntimeException during setup shows a toast and closes the screen instead of
		    // leaving a half-built form.
		    Toast.makeText(activity, "Unable to load the screen. Please email support: support@mail.example", Toast.LENGTH_SHORT).show();
			this.finish();
            e.printStackTrace();
		}
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_master_task, menu);
		// Delete is offered only in edit mode.
		if (taskId != -1) {
			menu.findItem(R.id.action_delete_task).setVisible(true);
		} else {
			menu.findItem(R.id.action_delete_task).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts at 0 so that a null item matches no action and falls through to super.
		int id = 0;
        if (item != null) id = item.getItemId();
		if (id == R.id.action_delete_task) {
			if (activity != null && task != null) {
				masterTaskService.deleteMasterTask(activity, task);
				finish();
			}
			return true;
		} else if (id == R.id.action_edit_categories) {
			startEditCategories();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFragmentInteraction(Integer categoryId) {
		showCategory(categoryId);
	}

    @Override
	public final void onResume() {
		// On every resume with no category chosen, showCategory(-1) picks the last used or the
		// first category, so a new task starts with one when any exist.
		super.onResume();
        if (binding == null) {
            binding = new MasterTaskFormViews(this);
        }
		if (selectedCategory == null) {
			showCategory(-1);
		}
	}

	/**
	 * Reads the task for taskId and fills the name, repeat, category, unit and deleted views from
	 * it.
	 */
	public final void loadTask() {
		try {
			task = masterTaskService.getTask(activity, taskId);
            if (binding == null) {
                binding = new MasterTaskFormViews(this);
            }
            ((EditText) binding.nameInput).setText(task.getName());
			// Moves the cursor to the end of a non-empty name.
			if (task.getName() != null && task.getName().length() > 0) ((EditText) binding.nameInput).setSelection(((EditText) binding.nameInput).getText().length());
			Integer repeat = task.getRepeatNumber();
			// A stored count of 0 leaves the repeat input untouched.
			if (!repeat.equals(ZERO_VALUE)) ((EditText) binding.repeatInput).setText(repeat.toString());
			showCategory(task.getCategoryId());
			if (task.getRepeatFrequency() != null) {
				String repeatFrequency = task.getRepeatFrequency();
				int spinnerIndex = 0;
				// W, M and Y select positions 1 to 3; D or any other code keeps position 0, which
				// is day.
				switch (repeatFrequency) {
					case "W":
						spinnerIndex = 1;
						break;
					case "M":
						spinnerIndex = 2;
						break;
					case "Y":
						spinnerIndex = 3;
						break;
				}
				((Spinner) binding.repeatSpinner).setSelection(spinnerIndex);
			} else {
                ((Spinner) binding.repeatSpinner).setSelection(0);
			}
            binding.repeatLayout.setVisibility(View.VISIBLE);
            binding.repeatLabel.setVisibility(View.VISIBLE);
            ((CheckBox) binding.deletedCheckBox).setChecked(task.isDeleted());

		} catch (NullPointerException e) {
            e.printStackTrace();
        }
	}

    public void onSave(View view) {
        // A new object is built from the form so that the field task keeps the stored category id
        // for the comparison further down.
        final MasterTask task = new MasterTask();
		task.setName(((EditText) binding.nameInput).getText().toString());
		String repeat = ((EditText) binding.repeatInput).getText().toString();
		// Checks run in this order: the name must be non-empty, then the repeat text must be
		// non-empty, then it must be a no-repeat text or an integer.
		if (task.getName().isEmpty()) {
			Toast.makeText(activity, getString(R.string.dialog_valid_task_name), Toast.LENGTH_SHORT).show();
			return;
		} else if (repeat.isEmpty()) {
            Toast.makeText(activity, getString(R.string.dialog_valid_days), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Either no-repeat string saves a count of 0 with frequency D.
            if (repeat.equals(getString(R.string.no_repeat_text)) || repeat.equals(getString(R.string.no_repeat))) {
                task.setRepeatNumber(0);
                task.setRepeatFrequency("D");
            } else {
                try {
                    // For example, "3" with the spinner on month saves count 3 and code "M";
                    // non-numeric text shows a toast and aborts the save.
                    task.setRepeatNumber(Integer.valueOf(repeat));
                    task.setRepeatFrequency(getRepeatFrequencyCode());
                } catch (NumberFormatException e) {
                    Toast.makeText(activity, getString(R.string.dialog_valid_number), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // onResume sets selectedCategory whenever a category exists; a category without a name is
        // missing, as in showCategory, and the task is not saved.
        if (selectedCategory == null || selectedCategory.getName() == null) {
            Toast.makeText(activity, getString(R.string.no_category), Toast.LENGTH_SHORT).show();
            return;
        }
        task.setCategoryId(selectedCategory.getId());
        task.setCategoryName(selectedCategory.getName());
        task.setDeleted(((CheckBox) binding.deletedCheckBox).isChecked());

        if (taskId == -1) {
            // A positive id from the lookup with true is passed to restoreDeletedTaskWithSameName,
            // and the screen closes without inserting anything.
            int similarTaskId = masterTaskService.taskExistsWithSameNameSameCategory(activity, task.getName(), String.valueOf(task.getCategoryId()), true);
            if (similarTaskId > 0) {
                masterTaskService.restoreDeletedTaskWithSameName(activity, similarTaskId);
                finish();
            } else {
                // Any id other than -1 from the lookup with false opens a yes/no dialog, and the
                // built task goes to the confirm listener instead of being inserted here.
                similarTaskId = masterTaskService.taskExistsWithSameNameSameCategory(activity, task.getName(), String.valueOf(task.getCategoryId()), false);
                if (similarTaskId != -1) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder
                            .setMessage((task.getName()) + " " + getString(R.string.action_task_exists_add))
                            .setCancelable(true)
                            .setPositiveButton(R.string.yes_upper, new DialogConfirmListener(1, this, task))
                            .setNegativeButton(R.string.no_upper, new DialogCancelListener(2));
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                } else {
                    // With no match, the task is inserted and its category's counts and usage are
                    // refreshed.
                    masterTaskService.insertNewMasterTask(activity, task);
                    UpdateCategoryCountsAndUsageService.startActionSingle(activity, task.getCategoryId());
                    finish();
                }
            }
        } else {
            // In edit mode the stored row is updated in place under taskId.
            task.setId(taskId);
            masterTaskService.updateMasterTask(this, task, taskId);
            int newCategoryId = task.getCategoryId();
            // Only a category change refreshes counts, and then both the old and the new category
            // are refreshed.
            if (this.task.getCategoryId() != newCategoryId) {
                UpdateCategoryCountsAndUsageService.startActionSingle(activity, this.task.getCategoryId());
                UpdateCategoryCountsAndUsageService.startActionSingle(activity, newCategoryId);
            }
            finish();
        }
    }

	/**
	 * ArrayAdapter uses the position as the item id, so 1, 2 and 3 give W, M and Y; 0 or any other
	 * id gives D.
	 */
	public final String getRepeatFrequencyCode() {
		String code = "D";
		switch ((int) ((Spinner) binding.repeatSpinner).getSelectedItemId()) {
			case 1:
				code = "W";
				break;
			case 2:
				code = "M";
				break;
			case 3:
				code = "Y";
				break;
		}
		return code;
	}
	
	public void colorDialog(View view) {
		FragmentManager fm = getSupportFragmentManager();
		// Opens the category picker; setRetainInstance keeps the dialog fragment across
		// configuration changes.
		CategoryFragment dialogFragment = CategoryFragment.newInstance(false);
        dialogFragment.setRetainInstance(true);
        dialogFragment.show(fm, "category_fragment");
	}
	
	// Falls back to the last used category, then to the first category, when the requested one is missing.
	public final void showCategory(Integer categoryId) {
		// A requested category that cannot be found, or has no name, is treated like -1.
		if (categoryId != -1) {
			selectedCategory = categoryService.getCategory(activity, categoryId);
			if (selectedCategory == null || selectedCategory.getName() == null) categoryId = -1;
		}
		if (categoryId == -1) {
			// Tries the last used category from preferences first, then the first category from
			// the service.
			categoryId = UtilPreferenceService.getLastMasterCategoryId(activity);
			if (categoryId != -1) selectedCategory = categoryService.getCategory(activity, categoryId);
			if (selectedCategory == null || selectedCategory.getName() == null) {
				categoryId = categoryService.getFirstCategoryId(activity);
				if (categoryId != -1) selectedCategory = categoryService.getCategory(activity, categoryId);
			}
		} else if (selectedCategory == null) {
			selectedCategory = categoryService.getCategory(activity, categoryId);
		}
		// A found category fills the code badge, its colour and the name, and is saved as the last
		// used category so the next new task defaults to it.
		if (selectedCategory != null && selectedCategory.getName() != null) {
            ((TextView) binding.categoryCode).setText(selectedCategory.getCode());
            GradientDrawable bgShape = (GradientDrawable) binding.categoryCode.getBackground();
            Integer colour = null;
			try {
				// Color.parseColor throws on a malformed hex code; colour then stays null, and the
				// text colour and background keep their current values.
				colour = Color.parseColor(selectedCategory.getColourHexCode());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e("NewTaskActivity", selectedCategory.getColourHexCode());
			}
			if (colour != null) {
                // In landscape, opaque white or fully transparent categories get the primary text
                // colour, because white text would not show on them.
                if (UtilStaticService.getIsLandscape(activity) && (selectedCategory.getColourHexCode().equals("#ffffffff") || selectedCategory.getColourHexCode().equals("#00000000"))) {
                    ((TextView) binding.categoryCode).setTextColor(ContextCompat.getColor(activity, R.color.primary_text));
                } else {
                    ((TextView) binding.categoryCode).setTextColor(ContextCompat.getColor(activity, R.color.white));
                }
                bgShape.setColor(colour);
			}
            ((TextView) binding.categoryName).setText(selectedCategory.getName());
            UtilPreferenceService.updateLastMasterCategoryId(activity, selectedCategory.getId());
		} else {
            ((TextView) binding.categoryCode).setText("?");
		}
	}
	
	public void startEditCategories() {
		Intent intent = new Intent(this, CategoriesActivity.class);
		startActivity(intent);
	}

    /**
     * Copies the checkbox state into the loaded task's deleted flag; onSave reads the checkbox
     * directly.
     */
    public void showHide(View v) {
		if (((CheckBox) binding.deletedCheckBox).isChecked()) {
			if (task != null) {
				task.setDeleted(true);
                ((CheckBox) binding.deletedCheckBox).setChecked(true);
			}
		} else {
			if (task != null) {
                task.setDeleted(false);
                ((CheckBox) binding.deletedCheckBox).setChecked(false);
			}
		}
	}

    /**
     * No-repeat text becomes 1 and a number goes up by one, for example "4" becomes "5"; other
     * text, including an empty field, shows a toast and sets "0".
     */
    public void plusOne (View v) {
        String content = ((EditText) binding.repeatInput).getText().toString();
        Integer repeatNum;
        if (content.equals(getString(R.string.no_repeat_text))) {
            repeatNum = 1;
        } else {
            try {
                repeatNum = Integer.valueOf(content);
                repeatNum++;
            } catch (NumberFormatException e) {
                Toast.makeText(activity, getString(R.string.dialog_valid_number), Toast.LENGTH_SHORT).show();
                repeatNum = 0;
            }
        }
        ((EditText) binding.repeatInput).setText(repeatNum.toString());
    }

    /**
     * Does nothing on no-repeat text or "0"; "2" becomes "1", while "1" or any negative number
     * becomes the no-repeat text; non-numeric text shows a toast and stays unchanged.
     */
    public void minusOne (View v) {
        String content = ((EditText) binding.repeatInput).getText().toString();
        Integer repeatNum;
        if (!content.equals(getString(R.string.no_repeat_text)) && !content.equals("0")) {
            try {
                repeatNum = Integer.valueOf(content);
                repeatNum--;
                if (repeatNum >= 0 && repeatNum != 0) {
                    ((EditText) binding.repeatInput).setText(repeatNum.toString());
                } else {
                    ((EditText) binding.repeatInput).setText(getString(R.string.no_repeat_text));
                }
            } catch (NumberFormatException e) {
                Toast.makeText(activity, getString(R.string.dialog_valid_number), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns 0 for the no-repeat text, the parsed value for a number, and -1 for anything else,
     * including an empty field.
     */
    public final int getRepeatNumber() {
        int repeatNum;
        String content = ((EditText) binding.repeatInput).getText().toString();
        if (content.equals(getString(R.string.no_repeat_text))) {
            repeatNum = 0;
        } else {
            try {
                repeatNum = Integer.valueOf(((EditText) binding.repeatInput).getText().toString());
            } catch (NumberFormatException e) {
                repeatNum = -1;
            }
        }
        return repeatNum;
    }

    /**
     * Builds the repeat description from the current count, the spinner's unit code and today's
     * date through taskService.getRepeatText, then writes it into the repeatText view.
     */
    public static void updateRepeatText(final NewMasterTaskActivity activity) {
        String text = activity.taskService.getRepeatText(activity.activity, activity.getRepeatNumber(), activity.getRepeatFrequencyCode(), activity.dateService.getCurrentDate(), false);
        ((TextView) activity.binding.repeatText).setText(text);
    }
}
