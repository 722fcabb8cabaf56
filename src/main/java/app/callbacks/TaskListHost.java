package app.callbacks;

import android.content.Context;
import android.view.ActionMode;

import com.zaltevik.runmylife.data.Task;

import java.util.ArrayList;

/**
 * Operations the hosting screen offers task list fragments, including tablet layout checks and
 * drawer locking.
 */
public interface TaskListHost
{

    void addTaskPage();
    void editTask(Context mainActivity, Integer taskId);
    boolean isTablet();
    boolean isTabletLandscape();
    void lockDrawers();
    void resetCategoryId(ArrayList<Task> whereArgs, ActionMode mode);
    void setTitle(CharSequence positionText);
    void setNavDrawer(String name);
    void showHistory(Context mainActivity, Integer position);
    void shareTasks(String taskNowDescription);
    void showInterstitialAd();
    void unLockDrawers();
    void showMasterList();
    void updateBackgroundColour(boolean removeFilter);

}
