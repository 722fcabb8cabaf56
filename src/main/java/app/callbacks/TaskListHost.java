/*
 * Operations a hosting activity gives task list screens: opening the add, edit, history and master
 * list pages, layout queries, drawer locking, title, nav drawer and background updates, sharing,
 * ads and resetting categories for selected tasks.
 */
package app.callbacks;

import android.content.Context;
import android.view.ActionMode;

import com.zaltevik.runmylife.data.Task;

import java.util.ArrayList;

public interface TaskListHost
{

    void addTaskPage();
    void editTask(Context context, Integer taskId);
    boolean isTablet();
    boolean isTabletLandscape();
    void lockDrawers();
    void resetCategoryId(ArrayList<Task> tasks, ActionMode actionMode);
    void setTitle(CharSequence title);
    void setNavDrawer(String screen);
    void showHistory(Context context, Integer taskId);
    void shareTasks(String shareText);
    void showInterstitialAd();
    void unLockDrawers();
    void showMasterList();
    void updateBackgroundColour(boolean primary);

}
