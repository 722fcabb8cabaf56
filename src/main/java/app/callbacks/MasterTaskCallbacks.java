/*
 * Operations a host activity provides to the master-task screen: title, drawer locking, a layout
 * check, opening add and edit pages, resetting categories of selected tasks, and background
 * colour.
 */
package app.callbacks;

import android.content.Context;
import android.view.ActionMode;

import java.util.ArrayList;

public interface MasterTaskCallbacks {

    void setTitle(CharSequence title);

    void lockDrawers();

    void unLockDrawers();

    boolean isTabletLandscape();

    void addMasterTaskPage(Context hostContext);

    void editTask(Context context, Integer taskId);

    void resetCategoryId(ArrayList<com.zaltevik.runmylife.data.MasterTask> selectedTasks, ActionMode mode);

    void updateBackgroundColour(boolean filterApplied);
}
