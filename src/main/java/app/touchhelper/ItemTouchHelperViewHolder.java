package app.touchhelper;

/**
 * Marks a row holder that the category list's ItemTouchHelper may drag.
 */
public interface ItemTouchHelperViewHolder {
}
