/*
 * Operations a host activity provides to task-list screens: navigation and title, drawer locking,
 * and opening the add, edit, history and master-list pages. It also covers refreshing and sharing
 * tasks, ads, background colour, category reset for selected tasks, and a tablet-landscape check.
 */
package app.callbacks;

import android.content.Context;
import android.view.ActionMode;

import com.zaltevik.runmylife.data.Task;

import java.util.ArrayList;

public interface TaskListCallbacks {

    void setNavDrawer(final String screen);

    void setTitle(final CharSequence title);

    void lockDrawers();

    void unLockDrawers();

    void addTaskPage();

    void editTask(final Context context, final Integer taskId);

    void showHistory(final Context context, final Integer taskId);

    void updateTaskList();

    void showMasterList();

    void hideSearchView();

    void showInterstitialAd();

    void shareTasks(final String shareText);

    void updateBackgroundColour(final boolean primary);

    void resetCategoryId(final ArrayList<Task> tasks, final ActionMode actionMode);

    boolean isTabletLandscape();
}
