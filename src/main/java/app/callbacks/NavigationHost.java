package app.callbacks;

/**
 * Host operations a screen needs to update the drawer, the title and the toolbar views.
 */
public interface NavigationHost {

    void setNavDrawer(String s);

    void setTitle(CharSequence s);

    void hideSearchView();

    void hideSortTaskView();
}
