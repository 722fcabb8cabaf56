/*
 * Host contract for setting the drawer and title and hiding the search and sort views.
 */
package app.callbacks;

public interface NavigationHost {

    void setNavDrawer(String type);

    void setTitle(CharSequence title);

    void hideSearchView();

    void hideSortTaskView();
}
