package com.zaltevik.runmylife;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.service.MasterTaskServiceImpl;
import com.zaltevik.runmylife.service.UpdateCategoryCountsAndUsageService;

import app.callbacks.FragmentInteractionListener;
import app.callbacks.MasterTaskCallbacks;
import app.callbacks.MasterTaskListFragment;
import app.callbacks.MasterTaskLoaderResetter;

import java.util.ArrayList;

/**
 * Master list editor (started from MainActivity's "Edit master list" menu). It hosts
 * MasterTaskListFragment and, in the right drawer, MasterTaskFilterFragment; the category picker
 * of the list's action mode reports back through onFragmentInteraction.
 */
public class EditMasterTaskListActivity extends AppCompatActivity implements MasterTaskCallbacks,
        MasterTaskLoaderResetter, FragmentInteractionListener {

    public final MasterTaskServiceImpl masterTaskService = new MasterTaskServiceImpl();
    public final CategoryServiceImpl categoryService = new CategoryServiceImpl();
    public DrawerLayout drawerLayout;
    /**
     * Set by resetCategoryId before the category picker opens: the tasks to move and the action
     * mode to close afterwards.
     */
    public ArrayList<MasterTask> selectedTasks = new ArrayList<>();
    public ActionMode actionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(MyApplication.themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_master_task_list);
        drawerLayout = findViewById(R.id.drawer_layout);
    }

    @Override
    public void addMasterTaskPage(Context hostContext) {
        Intent intent = new Intent(hostContext, NewMasterTaskActivity.class);
        intent.putExtra("task_id", -1);
        startActivity(intent);
    }

    @Override
    public void editTask(Context context, Integer taskId) {
        Intent intent = new Intent(context, NewMasterTaskActivity.class);
        intent.putExtra("task_id", taskId);
        startActivity(intent);
    }

    /**
     * Only the tablet landscape layout has the second toolbar.
     */
    @Override
    public boolean isTabletLandscape() {
        return findViewById(R.id.toolbar2) != null;
    }

    @Override
    public void lockDrawers() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void unLockDrawers() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void updateBackgroundColour(boolean filterApplied) {
        // This screen has no navigation header to recolour.
    }

    @Override
    public void resetCategoryId(ArrayList<MasterTask> tasks, ActionMode toBeClosed) {
        selectedTasks = tasks;
        actionMode = toBeClosed;
    }

    /**
     * Moves the selected master tasks to the chosen category and refreshes both categories'
     * counts.
     */
    @Override
    public void onFragmentInteraction(Integer categoryId) {
        if (categoryId != null) {
            Category category = categoryService.getCategory(this, categoryId);
            for (MasterTask task : selectedTasks) {
                UpdateCategoryCountsAndUsageService.startActionSingle(this, task.getCategoryId());
                task.setCategoryId(categoryId);
                task.setCategoryName(category.getName());
                masterTaskService.updateMasterTask(this, task, task.getId());
            }
            UpdateCategoryCountsAndUsageService.startActionSingle(this, categoryId);
        }
        selectedTasks.clear();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void resetMasterTaskListLoader() {
        MasterTaskListFragment fragment = (MasterTaskListFragment) getSupportFragmentManager().findFragmentById(R.id.master_task_list);
        if (fragment != null) {
            fragment.getLoaderManager().restartLoader(0, null, fragment);
        }
    }
}
