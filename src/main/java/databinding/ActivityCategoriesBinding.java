/*
 * A plain holder for the categories screen's views: the constructor stores each view it is given
 * in a final field, so later code reads a field instead of looking the view up again.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The views of activity_categories, found once by CategoryListFragment.onCreateView.
 */
public final class ActivityCategoriesBinding {
    /**
     * root and coordinator are separate parameters of the same type; the constructor never checks
     * whether they are the same object.
     */
    public final CoordinatorLayout root;
    public final CoordinatorLayout coordinator;
    /**
     * The empty-state text; viewEmpty below is the LinearLayout passed alongside it.
     */
    public final TextView empty;
    public final FloatingActionButton fab;
    public final ProgressBar progressLoading;
    public final RecyclerView recyclerCategories;
    public final View shadow;
    public final LinearLayout viewEmpty;

    /**
     * Stores every argument as given and checks nothing, so a null view stays null until a caller
     * touches it.
     */
    public ActivityCategoriesBinding(CoordinatorLayout root, CoordinatorLayout coordinator, TextView empty,
            FloatingActionButton fab, ProgressBar progressLoading, RecyclerView recyclerCategories, View shadow,
            LinearLayout viewEmpty) {
        this.root = root;
        this.coordinator = coordinator;
        this.empty = empty;
        this.fab = fab;
        this.progressLoading = progressLoading;
        this.recyclerCategories = recyclerCategories;
        this.shadow = shadow;
        this.viewEmpty = viewEmpty;
    }
}
