package app.callbacks;

import android.content.DialogInterface;

import app.taskui.CategoryAdapter;
import app.taskui.CategoryUpdateTask;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.ui.fragment.CategoryListFragment;

import java.util.ArrayList;

public final class CategoryListDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final CategoryListFragment fragment;

    public CategoryListDialogClickListener(CategoryListFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Any nonzero action discards the edits: the loader is restarted, both lists are
        // refilled from categoriesBackup, and the dialog is cancelled. Action 0 saves through
        // CategoryUpdateTask instead.
        if (this.action != 0) {
            this.fragment.getLoaderManager().restartLoader(CategoryListFragment.LOADER_ID, null, this.fragment);
            // Put the saved categories back and drop the pending changes
            this.fragment.categories.clear();
            this.fragment.categories.addAll(this.fragment.categoriesBackup);
            CategoryAdapter adapter = this.fragment.adapter;
            ArrayList<Category> backup = this.fragment.categoriesBackup;
            // Refilled the same way as the fragment list, so the adapter ends up holding only the
            // backup entries.
            adapter.categories.clear();
            adapter.categories.addAll(backup);
            adapter.notifyDataSetChanged();
            dialogInterface.cancel();
            return;
        }
        new CategoryUpdateTask(this.fragment).execute(new Void[]{null, null, null});
    }
}
