/*
 * Shows the master task list grouped by category. It is loaded through a CursorLoader and rebuilt
 * into one flat list of section headers and tasks shared with the adapter. onAttach casts the
 * host, onCreate caches the activity and the show_hidden preference, onActivityCreated binds the
 * adapter and views, and onResume enables multi-select and context menus and reloads, all of which
 * onPause undoes. Menu items toggle hidden rows, which restarts the loader with a new where
 * clause, or start restoring the default list through confirmDeleteAll.
 */
package app.callbacks;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.adapter.MasterTaskListAdapter;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;
import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.service.MasterTaskServiceImpl;
import com.zaltevik.runmylife.service.MasterTaskSetupServiceImpl;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import android.app.AlertDialog;
import app.fields.DaysFieldClickListener;
import app.listeners.DialogCancelListener;
import app.listeners.DialogClickListener;
import app.listeners.ItemClickListener;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import app.menus.ToolbarItemClickListener;
import app.taskui.CategoryUpdateTask;
import util.ErrorMessages;

import java.util.ArrayList;

public class MasterTaskListFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
    public static final int DEFAULT_SECTION = 0;
    public View rootView = null;
    public FragmentActivity activity;
    /**
     * The same list object the adapter holds after onActivityCreated, so clearing and adding here
     * changes what is shown once notifyDataSetChanged runs.
     */
    public ArrayList tasks;
    /**
     * Whether rows with task_deleted set are included. It mirrors the show_hidden preference.
     */
    public boolean showHidden;
    public MasterTaskListAdapter adapter;
    /**
     * Set in onAttach. onActivityCreated, onCreateOptionsMenu and onResume call it, so they rely
     * on attach having run.
     */
    public MasterTaskCallbacks host;
    public boolean deleting = false;
    /**
     * Set before the restore task starts. While it is true, the restore menu item does nothing.
     */
    public boolean restoringDefault = false;
    public final ArrayList<MasterTask> tasksToDelete = new ArrayList<>();
    public final MasterTaskServiceImpl masterTaskService = new MasterTaskServiceImpl();
    public final MasterTaskSetupServiceImpl masterTaskSetupService = new MasterTaskSetupServiceImpl();
    public final CategoryServiceImpl categoryService = new CategoryServiceImpl();
    public FloatingActionButton fab;
    public View coordinatorView = null;
    public ListView listView;
    public Toolbar toolbar;
    /**
     * Multi-choice handler, attached to the list in onResume only when the multi-select and
     * premium features are both enabled.
     */
    public final TaskMultiChoiceListener actionModeCallback = new TaskMultiChoiceListener(this);

    /**
     * Appends one row per cursor row to tasks, plus a header row before each run of rows with the
     * same category name, and registers each header's position with the adapter. Rows must arrive
     * grouped, as the loader's sort order gives. For rows A/t1, A/t2, B/t3 the list becomes [A,
     * t1, t2, B, t3], with headers at positions 0 and 3. tasks must be empty on entry so that
     * positions match list indices.
     */
    public final void populateTasks(Cursor cursor) {
        int nameIndex;
        int repeatNumberIndex;
        int repeatFrequencyIndex;
        int categoryNameIndex;
        int categoryIdIndex;
        int taskDeletedIndex;
        MasterTask task;
        String categoryName;
        Category category;
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, which
        // onLoadFinished catches.
        int idIndex = cursor.getColumnIndexOrThrow("_id");
        nameIndex = cursor.getColumnIndexOrThrow("task_name");
        repeatNumberIndex = cursor.getColumnIndexOrThrow("task_repeat_number");
        repeatFrequencyIndex = cursor.getColumnIndexOrThrow("task_repeat_frequency");
        categoryNameIndex = cursor.getColumnIndexOrThrow("category_name");
        categoryIdIndex = cursor.getColumnIndexOrThrow("category_id");
        taskDeletedIndex = cursor.getColumnIndexOrThrow("task_deleted");
        int taskIdIndex = cursor.getColumnIndexOrThrow("task_id");
        int position = 0;
        // Replaced at each category change, so every task in a group shares the Category fetched
        // once for that group.
        category = new Category();
        if (cursor.moveToFirst()) {
            String currentCategory = null;
            do {
                task =
                        new MasterTask(
                                cursor.getInt(idIndex),
                                cursor.getString(nameIndex),
                                cursor.getInt(repeatNumberIndex),
                                cursor.getString(repeatFrequencyIndex),
                                cursor.getString(categoryNameIndex),
                                cursor.getInt(categoryIdIndex),
                                cursor.getInt(taskDeletedIndex),
                                cursor.getInt(taskIdIndex));
                categoryName = task.getCategoryName();
                // A section header row is inserted whenever the category changes
                if (currentCategory == null || !currentCategory.equals(categoryName)) {
                    category = categoryService.getCategory(activity, task.getCategoryId());
                    MasterTask categoryTask = new MasterTask(categoryName);
                    adapter.addSectionHeaderItem(position);
                    tasks.add(categoryTask);
                    position++;
                    currentCategory = categoryName;
                }
                task.setCategory(category);
                tasks.add(task);
                position++;
            } while (cursor.moveToNext());
        }
    }

    /**
     * When any task matches task_id > 0, asks for confirmation in a dialog. Otherwise it starts
     * CategoryUpdateTask at once with that selection.
     */
    public final void confirmDeleteAll() {
        int count = masterTaskService.getTaskCount(activity, "task_id > 0");
        if (count > DEFAULT_SECTION) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = getString(R.string.action_delete_master_list_warning);
            builder.setMessage(message);
            DialogClickListener confirmListener = new DialogClickListener(this, 1);
            builder.setPositiveButton(R.string.action_confirm_delete, confirmListener);
            DialogCancelListener cancelListener = new DialogCancelListener(17);
            builder.setNegativeButton(android.R.string.cancel, cancelListener);
            builder.create().show();
        } else {
            // The flag is raised before the task starts, so a second restore request is ignored.
            restoringDefault = true;
            new CategoryUpdateTask(this).execute(new String[]{"task_id > 0", null, null});
        }
    }

    /**
     * Stores and persists the flag, redraws the menu so the other toggle item shows, and restarts
     * loader 0 so onCreateLoader rebuilds the where clause.
     */
    public final void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
        UtilPreferenceService.setBooleanPreferences(activity, "show_hidden", showHidden);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh list replaces the one from onCreate and is handed to the adapter, so both share
        // one instance.
        tasks = new ArrayList();
        adapter = new MasterTaskListAdapter(activity, R.layout.row_task_master_task, tasks);
        setListAdapter(adapter);

        if (rootView == null) {
            rootView = getView();
        }

        if (rootView != null) {

            TextView emptyView = rootView.findViewById(android.R.id.empty);
            emptyView.setText(getString(R.string.no_tasks_master_list));

            fab = rootView.findViewById(R.id.fab);
            fab.setOnClickListener(new DaysFieldClickListener(this, 7));
            fab.setVisibility(View.VISIBLE);

            if (coordinatorView == null) {
                coordinatorView = rootView.findViewById(R.id.coord_view);
            }

            // In tablet landscape the menu lives on a second toolbar owned by the activity.
            if (host.isTabletLandscape() && toolbar == null && getActivity() != null) {
                toolbar = getActivity().findViewById(R.id.toolbar2);
            }

            if (listView == null) {
                listView = getListView();
            }
            listView.setOnItemClickListener(new ItemClickListener(this, 2));

        }

        // Only a fresh start initialises the loader here; onResume restarts it on every resume.
        if (savedInstanceState == null) {
            getLoaderManager().initLoader(0, null, this);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement MasterTaskCallbacks; otherwise attach fails with a
        // ClassCastException carrying a formatted message.
        try {
            host = (MasterTaskCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement Callbacks"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        activity = getActivity();
        // showHidden is false when the preference has never been set.
        showHidden = UtilPreferenceService.getBooleanPreferences(activity, "show_hidden", false);
        tasks = new ArrayList();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Starting with 1=1 lets each filter be appended unconditionally. With hidden rows off,
        // the clause becomes "1=1 and task_deleted = 0" before the category filter is appended.
        String whereClause = "1=1";
        if (!showHidden) {
            whereClause = whereClause.concat((" and ").concat("task_deleted").concat(" = 0"));
        }
        whereClause = whereClause.concat(
                categoryService.getCategoryFilter(activity, "category_master_task_selected", Category.CATEGORY_USE_TASKS_ONLY));
        // Sorting by category name first keeps each category's rows together, which populateTasks
        // needs to emit one header per category.
        String sortOrder = "category_name".concat(", ").concat("task_name");
        return new CursorLoader(
                activity,
                RunMyLifeContentProvider.tasksMasterListUri, null,
                whereClause, null,
                sortOrder);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // On phones the items go into the supplied menu; in tablet landscape they go into the
        // second toolbar's menu instead.
        if (!host.isTabletLandscape()) {
            inflater.inflate(R.menu.menu_master_list, menu);
        } else {
            if (toolbar == null) {
                toolbar = getActivity().findViewById(R.id.toolbar2);
            }
            if (toolbar != null) {
                menu = toolbar.getMenu();
                MenuItem showHiddenMenuItem = menu.findItem(R.id.action_show_hidden);
                // The toolbar menu is inflated only when it lacks the show-hidden item, so
                // repeated calls do not add duplicate items.
                if (showHiddenMenuItem == null) {
                    toolbar.inflateMenu(R.menu.menu_master_list);
                    menu = toolbar.getMenu();
                    toolbar.setOnMenuItemClickListener(new ToolbarItemClickListener(this, 18));
                }
            }
        }
        // Exactly one of the two toggle items is visible: the one that flips the current setting.
        if (showHidden) {
            menu.findItem(R.id.action_show_hidden).setVisible(false);
            menu.findItem(R.id.action_hide_hidden).setVisible(true);
        } else {
            menu.findItem(R.id.action_show_hidden).setVisible(true);
            menu.findItem(R.id.action_hide_hidden).setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_list, container, false);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // A tap opens the row's context menu, which onResume registers.
        listView.showContextMenuForChild(view);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        try {
            // A null cursor leaves the current rows in place. Without an adapter, the rows are
            // cleared but not refilled.
            if (cursor != null) {
                tasks.clear();
                if (adapter != null) {
                    // Header positions are reset along with the rows, so the positions from
                    // populateTasks start again at 0.
                    adapter.resetSectionHeader();
                    populateTasks(cursor);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            // Failures during the rebuild are only logged, which can leave the list partly filled.
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_show_hidden:
                setShowHidden(true);
                return true;

            case R.id.action_hide_hidden:
                setShowHidden(false);
                return true;

            case R.id.action_restore_default_master_list:
                // Ignored while a restore is already in progress.
                if (!restoringDefault) {
                    confirmDeleteAll();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listView == null) {
            listView = getListView();
        }
        // Undoes what onResume set up: single choice, no multi-choice listener and no context
        // menu.
        if (listView != null) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            listView.setMultiChoiceModeListener(null);
            unregisterForContextMenu(listView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        host.setTitle("Edit Master List");
        if (listView == null) {
            listView = getListView();
        }
        // Multi-select needs both the multi-select and the premium features.
        if (UtilPreferenceService.hasMultiSelectFeatures(activity) && UtilPreferenceService.hasPremiumFeatures(activity)) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setMultiChoiceModeListener(actionModeCallback);
        }
        registerForContextMenu(listView);
        // Reloads on every resume so the list reflects the current database contents.
        getLoaderManager().restartLoader(0, null, this);
    }



}
