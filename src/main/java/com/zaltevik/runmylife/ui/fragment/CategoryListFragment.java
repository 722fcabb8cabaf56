/*
 * Lists categories in a reorderable RecyclerView, lets the user sort them from the options menu
 * and forwards edits to the host. onCreateView inflates the layout and builds the view binding by
 * hand, onActivityCreated attaches the adapter and drag helper to the list and starts the loader,
 * and onLoadFinished refills the categories list that the adapter reads from. Sorting reorders
 * that list in place, keeps the earlier order in categoriesBackup and asks through a dialog
 * whether to keep the new order. Single-category changes are written through CategoryServiceImpl,
 * and selections go to the host's CategoryCallbacks.
 */
package com.zaltevik.runmylife.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fields.DaysFieldClickListener;

import databinding.ActivityCategoriesBinding;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;
import com.zaltevik.runmylife.service.CategoryServiceImpl;

import androidx.loader.app.LoaderManager.LoaderCallbacks;

import app.taskui.CategoryListener;
import app.taskui.CategoryAdapter;

import app.callbacks.CategoryCallbacks;
import app.callbacks.CategoryListDialogClickListener;

import sorting.CategoryComparator;
import touch.CategoryTouchCallback;

import util.ErrorMessages;

import java.util.ArrayList;
import java.util.Collections;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class CategoryListFragment extends Fragment implements CategoryListener, LoaderCallbacks {

    /**
     * The same id is used by initLoader and restartLoader, so a restart replaces the existing
     * loader rather than adding another.
     */
    public static final int LOADER_ID = 0;

    public final CategoryServiceImpl categoryService = new CategoryServiceImpl();
    public FragmentActivity activity;
    public ActivityCategoriesBinding binding;

    public CategoryAdapter adapter;

    /**
     * The adapter holds this exact list; after onActivityCreated it is only cleared, refilled or
     * sorted, never reassigned, so notifyDataSetChanged is enough to refresh the rows.
     */
    public ArrayList categories;
    /**
     * Copy of categories taken at the start of every options-item selection, before any sort is
     * applied.
     */
    public ArrayList categoriesBackup;
    public ItemTouchHelper itemTouchHelper;

    public CategoryCallbacks listener;
    /**
     * Title for the keep-order dialog, set by whichever sort branch opens it.
     */
    public String sortTitle = "";

    public static CategoryListFragment newInstance() {
        return new CategoryListFragment();
    }

    /**
     * Not cancelable, so the user must pick one of the two buttons; each button gets a
     * CategoryListDialogClickListener bound to this fragment, with 0 for save and 1 for cancel.
     */
    public final void showKeepOrderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(R.string.keep_order);
        builder.setTitle(this.sortTitle);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.save, new CategoryListDialogClickListener(this, 0));
        builder.setNegativeButton(android.R.string.cancel, new CategoryListDialogClickListener(this, 1));
        builder.create().show();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (this.getView() != null) {
            // Relies on binding, which onCreateView sets; onActivityCreated runs after
            // onCreateView, so binding exists whenever getView is non-null.
            this.binding.fab.setOnClickListener(new DaysFieldClickListener(this, 6));
            // Replaces the list made in onCreate; this instance is the one the adapter receives a
            // few lines below.
            this.categories = new ArrayList<>();

            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
            RecyclerView recyclerView = this.binding.recyclerCategories;
            recyclerView.setLayoutManager(layoutManager);
            adapter = new CategoryAdapter(this.categories, this);
            recyclerView.setAdapter(adapter);

            // The touch callback is given the adapter so drag moves act on it; onStartDrag hands
            // holders to this helper.
            itemTouchHelper = new ItemTouchHelper(new CategoryTouchCallback(adapter));

            itemTouchHelper.attachToRecyclerView(recyclerView);

            this.binding.empty.setText(this.getString(R.string.no_category));

            if (savedInstanceState == null) {
                // The loader is also restarted from onResume, so data reloads on every resume
                // regardless of this branch.
                this.getLoaderManager().initLoader(LOADER_ID, null, this);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.listener = (CategoryCallbacks) context;
        } catch (ClassCastException e) {
            // Fails at attach with the context in the message, because onResume and
            // onCategorySelected call the listener without a null check.
            throw new ClassCastException(ErrorMessages.format(context, " must implement CategoriesFragment callbacks"));
        }
    }

    @Override
    public void onCategoryChanged(Category category) {
        // Persists a category changed in the list, keyed by its own id.
        this.categoryService.updateCategory(this.activity, category, category.getId());
    }

    @Override
    public void onCategorySelected(Category category) {
        this.listener.editCategory(category);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this.getActivity();
        categories = new ArrayList();
        categoriesBackup = new ArrayList();
        this.setHasOptionsMenu(true);
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        // Rows arrive ordered by category_order, which is the order shown until a sort is chosen
        // from the menu.
        return new CursorLoader(this.activity, RunMyLifeContentProvider.categoryUri, null, null, null, "category_order");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.menu_edit_categories, menu);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_categories, container, false);
        // id always holds the last resource looked up, so when a findViewById returns null the
        // exception below names exactly that view.
        int id = android.R.id.empty;

        TextView empty;
        FloatingActionButton fab;
        ProgressBar progressLoading;
        RecyclerView recyclerCategories;
        View shadow;
        LinearLayout viewEmpty;

        empty = view.findViewById(id);
        if (empty != null) {
            id = R.id.fab;
            fab = view.findViewById(id);
            if (fab != null) {
                id = R.id.progress_loading;
                progressLoading = view.findViewById(id);
                if (progressLoading != null) {
                    id = R.id.recycler_categories;
                    recyclerCategories = view.findViewById(id);
                    if (recyclerCategories != null) {
                        id = R.id.shadow;
                        shadow = view.findViewById(id);
                        if (shadow != null) {
                            id = R.id.view_empty;
                            viewEmpty = view.findViewById(id);
                            if (viewEmpty != null) {
                                // The layout root is passed as both the binding's root and its
                                // coordinator view, so the root must be a CoordinatorLayout or the
                                // cast throws.
                                binding = new ActivityCategoriesBinding((CoordinatorLayout) view,(CoordinatorLayout) view, empty, fab, progressLoading, recyclerCategories, shadow, viewEmpty);
                                return view;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the six views is missing; for example, if R.id.shadow is
        // absent, id equals R.id.shadow and its resource name is reported.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        this.onLoadFinished(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only refreshes; the list keeps its last contents.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The backup is refreshed before the switch, so it also happens for items that fall
        // through to the default branch.
        categoriesBackup.clear();
        categoriesBackup.addAll(categories);

        switch (id) {
            case R.id.action_sort_a_z:
                sortTitle = getString(R.string.action_sorted_a_z);
                // Sorts in place the list the adapter shares, then notifies so the new order is
                // visible before the dialog asks whether to keep it.
                Collections.sort(categories, new CategoryComparator(6));
                this.adapter.notifyDataSetChanged();
                this.showKeepOrderDialog();
                return true;
            case R.id.action_sort_z_a:
                sortTitle = getString(R.string.action_sorted_z_a);
                Collections.sort(categories, new CategoryComparator(5));
                this.adapter.notifyDataSetChanged();
                this.showKeepOrderDialog();
                return true;
            case R.id.action_sort_task_count:
                sortTitle = getString(R.string.action_sorted_task_count);
                Collections.sort(categories, new CategoryComparator(4));
                this.adapter.notifyDataSetChanged();
                this.showKeepOrderDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the host's title and reloads categories each time the fragment returns to the
        // foreground, such as after an edit opened from onCategorySelected.
        listener.setTitle(this.getString(R.string.title_categories));
        this.getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    /**
     * Starts a drag on a holder; the touch helper works out the movement flags, checks that dragging is
     * enabled and that the holder belongs to the attached list, then selects it.
     */
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        this.itemTouchHelper.startDrag(viewHolder);
    }

    public void onLoadFinished(Loader loader, Cursor cursor) {
        if (cursor != null) {
            try {
                // Every column must exist, or getColumnIndexOrThrow throws
                // IllegalArgumentException; that is caught below before categories is cleared, so
                // the previous rows stay shown.
                int categoryIndexId = cursor.getColumnIndexOrThrow("_id");
                int categoryIndexName = cursor.getColumnIndexOrThrow("category_name");
                int categoryIndexColour = cursor.getColumnIndexOrThrow("category_colour_hex_code");
                int categoryIndexCode = cursor.getColumnIndexOrThrow("category_code");
                int categoryIndexSelected = cursor.getColumnIndexOrThrow("category_selected");
                int categoryIndexMasterSelected = cursor.getColumnIndexOrThrow("category_master_task_selected");
                int categoryIndexOrder = cursor.getColumnIndexOrThrow("category_order");
                int categoryIndexUse = cursor.getColumnIndexOrThrow("category_use");
                int categoryCountTasks = cursor.getColumnIndexOrThrow("count_tasks");
                int categoryCountMasterTasks = cursor.getColumnIndexOrThrow("count_master_tasks");
                int categoryCountArchivedTasks = cursor.getColumnIndexOrThrow("count_archived_tasks");
                this.categories.clear();
                // An empty cursor leaves categories empty, and the adapter is still notified so
                // the list shows no rows.
                if (cursor.moveToFirst()) {
                    do {
                        Category category = new Category(cursor.getInt(categoryIndexId),
                                cursor.getString(categoryIndexName), cursor.getString(categoryIndexColour),
                                cursor.getString(categoryIndexCode),
                                cursor.getInt(categoryIndexSelected), cursor.getInt(categoryIndexMasterSelected),
                                cursor.getInt(categoryIndexOrder), cursor.getInt(categoryIndexUse), cursor.getInt(categoryCountTasks),
                                cursor.getInt(categoryCountMasterTasks), cursor.getInt(categoryCountArchivedTasks));
                        this.categories.add(category);
                    } while (cursor.moveToNext());
                }

                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            } catch (IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
            }
        }

    }
}
