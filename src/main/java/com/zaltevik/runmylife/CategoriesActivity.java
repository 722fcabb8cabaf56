package com.zaltevik.runmylife;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Colours;
import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.service.MasterTaskServiceImpl;
import com.zaltevik.runmylife.ui.fragment.CategoryListFragment;
import com.zaltevik.runmylife.ui.fragment.ColourDialogFragment;
import com.zaltevik.runmylife.ui.fragment.NewCategoryFragment;

import app.callbacks.CategoryCallbacks;
import app.callbacks.CategoryFragmentCallbacks;
import app.callbacks.ColourChangeListener;

/**
 * Edits the categories: the list first, the add/edit form above it, and the colour picker that
 * the form's colour swatch opens.
 */
public class CategoriesActivity extends AppCompatActivity implements CategoryCallbacks,
        CategoryFragmentCallbacks, ColourChangeListener {

    public static final String NEW_CATEGORY_TAG = "new_category_fragment";

    public final CategoryServiceImpl categoryService = new CategoryServiceImpl();
    public final MasterTaskServiceImpl masterTaskService = new MasterTaskServiceImpl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(MyApplication.themeId);
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, CategoryListFragment.newInstance()).commit();
        }
    }

    /**
     * The form goes above the list, so back (or a save) returns to the list.
     */
    public final void showCategoryForm(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, NEW_CATEGORY_TAG).addToBackStack(NEW_CATEGORY_TAG).commit();
    }

    @Override
    public void addCategory() {
        showCategoryForm(NewCategoryFragment.newInstance());
    }

    @Override
    public void editCategory(Category category) {
        showCategoryForm(NewCategoryFragment.newInstance(category));
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void onSave() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Asks first. deleteTasks also deletes the tasks still filed under the category and takes the
     * category off the master tasks.
     */
    @Override
    public void deleteCategory(Category category, boolean deleteTasks) {
        final int categoryId = category.getId();
        new AlertDialog.Builder(this)
                .setMessage(categoryService.confirmDeleteCategoryMessage(this, category))
                .setPositiveButton(R.string.action_delete, (dialog, which) -> {
                    if (deleteTasks) {
                        new TaskDaoImpl().deleteTask(this, "category_id = ?", new String[]{String.valueOf(categoryId)});
                        masterTaskService.removeCategoryId(this, categoryId);
                    }
                    categoryService.deleteCategory(this, categoryId);
                    getSupportFragmentManager().popBackStack();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * android:onClick of the colour swatch in the category form.
     */
    public void colorDialog(View view) {
        ColourDialogFragment.newInstance().show(getSupportFragmentManager(), "colour_fragment");
    }

    @Override
    public void onColourChange(Colours.Colour colour) {
        NewCategoryFragment newCategoryFragment = (NewCategoryFragment) getSupportFragmentManager().findFragmentByTag(NEW_CATEGORY_TAG);
        if (newCategoryFragment != null) {
            newCategoryFragment.setHexCode(colour.colour);
        }
    }
}
