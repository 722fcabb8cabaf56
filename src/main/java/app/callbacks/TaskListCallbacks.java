package app.callbacks;

import android.content.Context;
import android.view.ActionMode;

import com.zaltevik.runmylife.data.Task;

import java.util.ArrayList;

/**
 * Operations the task list screens expect from their host. They cover drawers, task pages, ads,
 * sharing and category changes in selection mode.
 */
public interface TaskListCallbacks {

    void setNavDrawer(final String s);

    void setTitle(final CharSequence p0);

    void lockDrawers();

    void unLockDrawers();

    void addTaskPage();

    void editTask(final Context p0, final Integer p1);

    void showHistory(final Context p0, final Integer p1);

    void updateTaskList();

    void showMasterList();

    void hideSearchView();

    void showInterstitialAd();

    void shareTasks(final String p0);

    void updateBackgroundColour(final boolean p0);

    void resetCategoryId(final ArrayList<Task> p0, final ActionMode p1);

    boolean isTabletLandscape();
}
