/*
 * Drives the contextual action bar for multi-row selection in four task lists. Each constructor
 * sets a kind value, and every method uses it to pick a branch and to cast host to the matching
 * fragment type. The list view calls onCreateActionMode to inflate a menu and onPrepareActionMode
 * to grey the screen and lock the drawers. It calls onItemCheckedStateChanged on each row toggle
 * to keep the fragment's selection, adapter marks and title in step, onActionItemClicked to route
 * menu taps to the helpers, and onDestroyActionMode to undo the look and empty the selection.
 * Because that last step clears the selection, helpers read or hand off the selected tasks before
 * calling finish().
 */
package app.callbacks;

import android.app.AlertDialog;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.adapter.AllTasksListAdapter;
import com.zaltevik.runmylife.adapter.FinishedListAdapter;
import com.zaltevik.runmylife.adapter.MasterTaskListAdapter;
import com.zaltevik.runmylife.adapter.TodayTaskListAdapter;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.service.UpdateCategoryCountsAndUsageService;
import com.zaltevik.runmylife.ui.fragment.AllTasksListFragment;
import com.zaltevik.runmylife.ui.fragment.CategoryFragment;
import com.zaltevik.runmylife.ui.fragment.FinishedListFragment;
import com.zaltevik.runmylife.ui.fragment.TodayTaskListFragment;

import androidx.core.content.ContextCompat;
import app.listeners.DialogCancelListener;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the AbsListView callback used in modal multiple-choice mode. Apart from selectedCount
 * and the action mode's title, every piece of state it changes lives on the host fragment or on
 * static fields of the fragment classes.
 */
public final class TaskMultiChoiceListener
implements AbsListView.MultiChoiceModeListener {
    // 0: all tasks, 1: finished tasks, 2: master tasks, 3: today's tasks
    public final int kind;
    /**
     * The list fragment the listener acts on. Every branch casts it to the fragment type that
     * matches kind, so a host of any other type would make the cast throw ClassCastException.
     */
    public final ListFragment host;
    /**
     * Number of rows currently selected, recomputed from the selection list's size after every
     * check change and set back to 0 in onPrepareActionMode. It is a boxed Integer, so the > 0
     * tests unbox it; each constructor starts it at 0, so it is never null there.
     */
    public Integer selectedCount;

    /**
     * Binds the listener to the master-task list (kind 2). Its selection lives in tasksToDelete
     * rather than selectedTasks, and its host callbacks are reached through the fragment's own
     * host field instead of a static field.
     */
    public TaskMultiChoiceListener(MasterTaskListFragment masterTaskListFragment) {
        this.kind = 2;
        this.host = masterTaskListFragment;
        this.selectedCount = 0;
    }

    /**
     * Passes the current selection and the action mode to the host's resetCategoryId callback,
     * then opens CategoryFragment as a child dialog under the tag category_fragment. The mode is
     * not finished here; it is handed over together with the selection.
     */
    public final void changeCategory(ActionMode actionMode) {
        switch (kind) {
            default: {
                // The default branch serves the today list (kind 3). The finished list never
                // reaches this method because its menu handler has no change-category item.
                TodayTaskListFragment todayTaskListFragment = (TodayTaskListFragment)host;
                TodayTaskListFragment.callbacks.resetCategoryId(todayTaskListFragment.selectedTasks, actionMode);
                FragmentManager fragmentManager = todayTaskListFragment.getChildFragmentManager();
                CategoryFragment categoryFragment = CategoryFragment.newInstance(true);
                // setRetainInstance(true) keeps the same dialog fragment instance across a
                // configuration change such as a rotation.
                categoryFragment.setRetainInstance(true);
                categoryFragment.show(fragmentManager, "category_fragment");
                break;
            }
            case 0: {
                TaskListHost taskListHost = AllTasksListFragment.taskListHost;
                AllTasksListFragment allTasksListFragment = (AllTasksListFragment)host;
                taskListHost.resetCategoryId(allTasksListFragment.selectedTasks, actionMode);
                // The child fragment manager is looked up once and cached on the fragment, so
                // later calls reuse the stored reference.
                if (allTasksListFragment.childFragmentManager == null) {
                    allTasksListFragment.childFragmentManager = allTasksListFragment.getChildFragmentManager();
                }
                CategoryFragment categoryFragment = CategoryFragment.newInstance(true);
                categoryFragment.setRetainInstance(true);
                categoryFragment.show(allTasksListFragment.childFragmentManager, "category_fragment");
                break;
            }
            case 2: {
                MasterTaskListFragment masterTaskListFragment = (MasterTaskListFragment)host;
                masterTaskListFragment.host.resetCategoryId(masterTaskListFragment.tasksToDelete, actionMode);
                FragmentManager fragmentManager = masterTaskListFragment.getChildFragmentManager();
                // The master list passes false to newInstance where the task lists pass true, and
                // it hands over tasksToDelete, a list of MasterTask, as its selection.
                CategoryFragment categoryFragment = CategoryFragment.newInstance(false);
                categoryFragment.setRetainInstance(true);
                categoryFragment.show(fragmentManager, "category_fragment");
            }
        }
    }

    /**
     * Shows a cancelable confirmation dialog before deleting the given tasks. Nothing is deleted
     * here: the positive-button listener receives the activity, the tasks and the action mode, and
     * this method does not finish the mode while the dialog is up.
     */
    public final void confirmDelete(FragmentActivity fragmentActivity, ActionMode actionMode, ArrayList<Task> arrayList) {
        switch (this.kind) {
            // The default branch serves the today list and uses TaskActionConfirmListener. The
            // finished and all-tasks lists use ActionModeConfirmListener, each with its own
            // constructor argument order.
            default: {
                int count = arrayList.size();
                // A single task gets the fixed one-task message. Otherwise the token xxx in the
                // plural string is replaced by the count, so 4 tasks turn xxx into 4, and an empty
                // list takes the plural path with 0.
                String message = count == 1 ? fragmentActivity.getString(R.string.action_confirm_delete_multiple_one) : fragmentActivity.getString(R.string.action_confirm_delete_multiple).replace("xxx", Integer.toString(count));
                AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                builder.setMessage(message).setCancelable(true).setPositiveButton(fragmentActivity.getString(R.string.action_delete), new TaskActionConfirmListener(this, fragmentActivity, arrayList, actionMode, 1)).setNegativeButton(android.R.string.cancel, new DialogCancelListener(25));
                builder.create().show();
                break;
            }
            case 1: {
                Integer count = arrayList.size();
                String message = count.intValue() == 1 ? fragmentActivity.getString(R.string.action_confirm_delete_multiple_one) : fragmentActivity.getString(R.string.action_confirm_delete_multiple).replace("xxx", count.toString());
                AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                // Here the button label is read through the finished fragment's getString rather
                // than the activity's, and the listener takes the task list before the activity.
                builder.setMessage(message).setCancelable(true).setPositiveButton(((FinishedListFragment)this.host).getString(R.string.action_delete), new ActionModeConfirmListener(this, arrayList, fragmentActivity, actionMode)).setNegativeButton(android.R.string.cancel, new DialogCancelListener(14));
                builder.create().show();
                break;
            }
            case 0: {
                int count = arrayList.size();
                String message = count == 1 ? fragmentActivity.getString(R.string.action_confirm_delete_multiple_one) : fragmentActivity.getString(R.string.action_confirm_delete_multiple).replace("xxx", Integer.toString(count));
                AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                builder.setMessage(message).setCancelable(true).setPositiveButton(fragmentActivity.getString(R.string.action_delete), new ActionModeConfirmListener(this, fragmentActivity, arrayList, actionMode, 1)).setNegativeButton(android.R.string.cancel, new DialogCancelListener(11));
                builder.create().show();
            }
        }
    }

    /**
     * Same dialog pattern as confirmDelete but for marking tasks finished, using the finished-task
     * strings. Only the today and all-tasks lists have a branch, since the finished and master
     * menu handlers have no finish item.
     */
    public final void confirmFinish(FragmentActivity fragmentActivity, ActionMode actionMode, ArrayList<Task> arrayList) {
        switch (this.kind) {
            default: {
                int count = arrayList.size();
                String message = count == 1 ? fragmentActivity.getString(R.string.action_confirm_finished_multiple_one) : fragmentActivity.getString(R.string.action_confirm_finished_multiple).replace("xxx", Integer.toString(count));
                AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                // The trailing 0 passed to the listener here, against 1 in confirmDelete, is the
                // only difference between the finish and delete listeners built for the same list.
                builder.setMessage(message).setCancelable(true).setPositiveButton(fragmentActivity.getString(R.string.action_finished), new TaskActionConfirmListener(this, fragmentActivity, arrayList, actionMode, 0)).setNegativeButton(android.R.string.cancel, new DialogCancelListener(24));
                builder.create().show();
                break;
            }
            case 0: {
                int count = arrayList.size();
                String message = count == 1 ? fragmentActivity.getString(R.string.action_confirm_finished_multiple_one) : fragmentActivity.getString(R.string.action_confirm_finished_multiple).replace("xxx", Integer.toString(count));
                AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                builder.setMessage(message).setCancelable(true).setPositiveButton(fragmentActivity.getString(R.string.action_finished), new ActionModeConfirmListener(this, fragmentActivity, arrayList, actionMode, 0)).setNegativeButton(android.R.string.cancel, new DialogCancelListener(10));
                builder.create().show();
            }
        }
    }

    /**
     * Removes the first entry of the host's selection list whose id equals the given id, scanning
     * from index 0 and returning as soon as one is removed. If no entry matches, the list is left
     * unchanged, and only the first match goes, so a task added twice would leave one copy behind.
     */
    public final void removeTaskById(Integer id) {
        int index = 0;
        switch (this.kind) {
            default: {
                TodayTaskListFragment todayTaskListFragment = (TodayTaskListFragment)host;
                while (index < todayTaskListFragment.selectedTasks.size()) {
                    ArrayList<Task> arrayList = todayTaskListFragment.selectedTasks;
                    // Ids are compared with equals, so boxed ids match by value rather than by
                    // reference. A selected task whose getId() returns null would throw
                    // NullPointerException here.
                    if (!arrayList.get(index).getId().equals(id)) {
                        ++index;
                        continue;
                    }
                    // The method returns right after removing by index, so the shift of later
                    // elements into this slot never affects the scan.
                    arrayList.remove(index);
                    return;
                }
                return;
            }
            case 1: {
                FinishedListFragment finishedListFragment = (FinishedListFragment)host;
                while (index < finishedListFragment.selectedTasks.size()) {
                    ArrayList<Task> arrayList = finishedListFragment.selectedTasks;
                    if (!arrayList.get(index).getId().equals(id)) {
                        ++index;
                        continue;
                    }
                    arrayList.remove(index);
                    return;
                }
                return;
            }
            case 0: {
                AllTasksListFragment allTasksListFragment = (AllTasksListFragment)host;
                while (index < allTasksListFragment.selectedTasks.size()) {
                    ArrayList<Task> arrayList = allTasksListFragment.selectedTasks;
                    if (!arrayList.get(index).getId().equals(id)) {
                        ++index;
                        continue;
                    }
                    arrayList.remove(index);
                    return;
                }
                return;
            }
            case 2: {
                MasterTaskListFragment masterTaskListFragment = (MasterTaskListFragment)host;
                while (index < masterTaskListFragment.tasksToDelete.size()) {
                    // The master branch scans tasksToDelete, which holds MasterTask objects rather
                    // than Task.
                    ArrayList<MasterTask> arrayList = masterTaskListFragment.tasksToDelete;
                    if (!arrayList.get(index).getId().equals(id)) {
                        ++index;
                        continue;
                    }
                    arrayList.remove(index);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Marks each selected finished task as unfinished, saves it through the fragment's taskDao and
     * calls startActionSingle with that task's category, then clears the selection and finishes
     * the mode. The call is made once per task, so three tasks in one category produce three calls
     * with the same category id.
     */
    public final void restoreFinished(ActionMode actionMode) {
        FinishedListFragment fragment = (FinishedListFragment)this.host;
        for (Task task : fragment.selectedTasks) {
            task.setFinished(false);
            // The task is saved under its own id after its finished flag is cleared, so the stored
            // record carries the change made just above.
            fragment.taskDao.updateTask(fragment.activity, task, task.getId());
            UpdateCategoryCountsAndUsageService.startActionSingle(fragment.activity, task.getCategoryId());
        }
        // The list is cleared before finish(), so onDestroyActionMode finds it already empty.
        fragment.selectedTasks.clear();
        actionMode.finish();
    }

    /**
     * Builds share text from the current selection with the fragment's taskShareService and passes
     * it to the host callback's shareTasks. The caller finishes the mode only afterwards, because
     * finishing clears the selection this text is built from.
     */
    public final void shareSelected() {
        switch (kind) {
            default: {
                TodayTaskListFragment todayTaskListFragment = (TodayTaskListFragment)host;
                String shareText = todayTaskListFragment.taskShareService.getShareText(todayTaskListFragment.selectedTasks);
                TodayTaskListFragment.callbacks.shareTasks(shareText);
                break;
            }
            case 0: {
                AllTasksListFragment allTasksListFragment = (AllTasksListFragment)host;
                String shareText = allTasksListFragment.taskShareService.getShareText(allTasksListFragment.selectedTasks);
                AllTasksListFragment.taskListHost.shareTasks(shareText);
            }
        }
    }

    /**
     * Copies the given tasks into the fragment class's static multiSelectedTasks and opens that
     * fragment's date picker. The copy is needed because the caller finishes the mode right after
     * and onDestroyActionMode clears selectedTasks, while the static list keeps its own references
     * to the tasks. addAll appends, so anything already in the static list stays.
     */
    public final void addAllSelected(ArrayList<Task> arrayList) {
        switch (this.kind) {
            default: {
                TodayTaskListFragment.multiSelectedTasks.addAll(arrayList);
                ((TodayTaskListFragment)host).showCompletionDatePicker(true);
                break;
            }
            case 0: {
                AllTasksListFragment.multiSelectedTasks.addAll(arrayList);
                ((AllTasksListFragment)host).showDatePicker(true);
            }
        }
    }

    /**
     * Hands the selection with today's date to TaskServiceImpl.completeTasks, then ends the mode.
     */
    public final void completeToday(ActionMode actionMode) {
        // In both branches the selection size is read before finish(), because finishing runs
        // onDestroyActionMode, which empties selectedTasks. The saved count is then reported to
        // the fragment once the mode has closed.
        switch (this.kind) {
            default: {
                TodayTaskListFragment todayTaskListFragment = (TodayTaskListFragment)host;
                int count = todayTaskListFragment.selectedTasks.size();
                // Today's date comes from the fragment's dateService. The today list passes
                // hostContext as the context, while the all-tasks list passes activity.
                TaskServiceImpl.completeTasks(todayTaskListFragment.hostContext, todayTaskListFragment.selectedTasks, todayTaskListFragment.dateService.getCurrentDate());
                actionMode.finish();
                todayTaskListFragment.trackCompletedTasks(count);
                break;
            }
            case 0: {
                AllTasksListFragment allTasksListFragment = (AllTasksListFragment)host;
                int count = allTasksListFragment.selectedTasks.size();
                TaskServiceImpl.completeTasks(allTasksListFragment.activity, allTasksListFragment.selectedTasks, allTasksListFragment.dateService.getCurrentDate());
                actionMode.finish();
                allTasksListFragment.onTasksCompleted(count);
            }
        }
    }

    /**
     * Completes the selection with a date built from the current calendar fields. Both branches
     * follow completeToday's order: count first, then completeTasks, then finish(), then the count
     * report.
     */
    public final void completeYesterday(ActionMode actionMode) {
        switch (this.kind) {
            default: {
                // MONTH is zero-based, so on 15 March this passes (year, 2, 14) to
                // formatDateForSaving.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                TodayTaskListFragment todayTaskListFragment = (TodayTaskListFragment)host;
                int count = todayTaskListFragment.selectedTasks.size();
                String date = todayTaskListFragment.dateService.formatDateForSaving(year, month, day - 1);
                TaskServiceImpl.completeTasks(todayTaskListFragment.hostContext, todayTaskListFragment.selectedTasks, date);
                // Only the today list asks its host callback to refresh the task list, and it does
                // so before finish(), while the mode and selection are still in place.
                TodayTaskListFragment.callbacks.updateTaskList();
                actionMode.finish();
                todayTaskListFragment.trackCompletedTasks(count);
                break;
            }
            case 0: {
                // MONTH is zero-based. The day is reduced by one when the date is formatted
                // below.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                AllTasksListFragment allTasksListFragment = (AllTasksListFragment)host;
                int count = allTasksListFragment.selectedTasks.size();
                String date = allTasksListFragment.dateService.formatDateForSaving(year, month, day - 1);
                TaskServiceImpl.completeTasks(allTasksListFragment.activity, allTasksListFragment.selectedTasks, date);
                actionMode.finish();
                allTasksListFragment.onTasksCompleted(count);
            }
        }
    }

    /**
     * Routes a menu tap to a helper by kind and item id. Returning true tells the action mode the
     * tap was handled, and false lets normal menu handling continue; any item missing from a
     * kind's switch falls through to return false.
     */
    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Every path through the kind 1, default and kind 0 branches returns, so only kind 2
        // reaches the code after this switch.
        switch (this.kind) {
            case 1: {
                // A null item or mode returns false before any helper runs.
                if (menuItem == null || actionMode == null) return false;
                try {
                    switch (menuItem.getItemId()) {
                        case R.id.action_restore_task: {
                            // Restoring acts at once with no dialog, unlike delete, which goes
                            // through confirmDelete.
                            restoreFinished(actionMode);
                            actionMode.finish();
                            return true;
                        }
                        case R.id.action_delete_task: {
                            confirmDelete(((FinishedListFragment)host).activity, actionMode, ((FinishedListFragment)host).selectedTasks);
                            return true;
                        }
                    }
                    return false;
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // The default branch serves the today list (kind 3), whose context for dialogs and
            // services is hostContext.
            default: {
                if (menuItem == null || actionMode == null) return false;
                try {
                    switch (menuItem.getItemId()) {
                        case R.id.action_complete_today: {
                            this.completeToday(actionMode);
                            return true;
                        }
                        case R.id.action_select_all: {
                            this.selectAll();
                            return true;
                        }
                        case R.id.action_complete_yesterday: {
                            this.completeYesterday(actionMode);
                            return true;
                        }
                        case R.id.action_change_category: {
                            this.changeCategory(actionMode);
                            return true;
                        }
                        case R.id.action_delete_task: {
                            this.confirmDelete(((TodayTaskListFragment)host).hostContext, actionMode, ((TodayTaskListFragment)host).selectedTasks);
                            return true;
                        }
                        case R.id.action_finished_task: {
                            this.confirmFinish(((TodayTaskListFragment)host).hostContext, actionMode, ((TodayTaskListFragment)host).selectedTasks);
                            return true;
                        }
                        case R.id.action_skip_task: {
                            this.skipSelected(actionMode);
                            return true;
                        }
                        case R.id.action_complete_choose_date: {
                            // The selection is copied into the static list by addAllSelected
                            // before finish() empties selectedTasks.
                            this.addAllSelected(((TodayTaskListFragment)host).selectedTasks);
                            actionMode.finish();
                            return true;
                        }
                        // Sharing reads the selection, so finish() has to stay after
                        // shareSelected.
                        case R.id.action_share: {
                            this.shareSelected();
                            actionMode.finish();
                            return true;
                        }
                    }
                    return false;
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            case 0: {
                if (menuItem == null || actionMode == null) return false;
                try {
                    switch (menuItem.getItemId()) {
                        case R.id.action_complete_today: {
                            this.completeToday(actionMode);
                            return true;
                        }
                        case R.id.action_select_all: {
                            this.selectAll();
                            return true;
                        }
                        case R.id.action_change_category: {
                            this.changeCategory(actionMode);
                            return true;
                        }
                        case R.id.action_finished_task: {
                            this.confirmFinish(((AllTasksListFragment)host).activity, actionMode, ((AllTasksListFragment)host).selectedTasks);
                            return true;
                        }
                        case R.id.action_complete_yesterday: {
                            this.completeYesterday(actionMode);
                            return true;
                        }
                        case R.id.action_share: {
                            this.shareSelected();
                            actionMode.finish();
                            return true;
                        }
                        case R.id.action_delete_task: {
                            this.confirmDelete(((AllTasksListFragment)host).activity, actionMode, ((AllTasksListFragment)host).selectedTasks);
                            return true;
                        }
                        case R.id.action_skip_task: {
                            this.skipSelected(actionMode);
                            return true;
                        }
                        case R.id.action_complete_choose_date: {
                            this.addAllSelected(((AllTasksListFragment)host).selectedTasks);
                            actionMode.finish();
                            return true;
                        }
                    }
                    return false;
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // This label has no body, so kind 2 leaves the switch and runs the master-list
            // handling below.
            case 2: 
        }
        if (menuItem == null || actionMode == null) return false;
        try {
            switch (menuItem.getItemId()) {
                case R.id.action_change_category: {
                    this.changeCategory(actionMode);
                    return true;
                }
                case R.id.action_show_task: {
                    // Show and hide call the master task service once per selected master task,
                    // then empty tasksToDelete before ending the mode, so onDestroyActionMode
                    // finds nothing left to clear.
                    FragmentActivity fragmentActivity = ((MasterTaskListFragment)host).activity;
                    for (MasterTask masterTask : ((MasterTaskListFragment)host).tasksToDelete) {
                        ((MasterTaskListFragment)host).masterTaskService.showMasterTask(fragmentActivity, masterTask);
                    }
                    ((MasterTaskListFragment)host).tasksToDelete.clear();
                    actionMode.finish();
                    actionMode.finish();
                    return true;
                }
                case R.id.action_hide_task: {
                    FragmentActivity fragmentActivity = ((MasterTaskListFragment)host).activity;
                    for (MasterTask masterTask : ((MasterTaskListFragment)host).tasksToDelete) {
                        ((MasterTaskListFragment)host).masterTaskService.hideMasterTask(fragmentActivity, masterTask);
                    }
                    ((MasterTaskListFragment)host).tasksToDelete.clear();
                    actionMode.finish();
                    actionMode.finish();
                    return true;
                }
                case R.id.action_select_all: {
                    this.selectAll();
                    return true;
                }
                case R.id.action_delete_task: {
                    // While the fragment's deleting flag is set, another delete tap does nothing
                    // but is still reported as handled.
                    if (((MasterTaskListFragment)host).deleting) return true;
                    // The action mode goes to the deletion task as the first of three arguments,
                    // and the other two are null. Master tasks are deleted with no confirmation
                    // dialog.
                    new DeleteAllMasterTasksTask((MasterTaskListFragment)host).execute(new ActionMode[]{actionMode, null, null});
                    return true;
                }
            }
            return false;
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inflates the menu for the kind. The today and all-tasks lists share one multi-task menu,
     * while the finished and master lists each get their own. Returning true lets the mode start.
     */
    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        switch (this.kind) {
            default: {
                actionMode.getMenuInflater().inflate(R.menu.context_menu_multiple_tasks, menu);
                return true;
            }
            case 1: {
                actionMode.getMenuInflater().inflate(R.menu.context_menu_finished_multiple_tasks, menu);
                return true;
            }
            case 0: {
                actionMode.getMenuInflater().inflate(R.menu.context_menu_multiple_tasks, menu);
                return true;
            }
            // Kind 2 has no body here and falls out of the switch to the master menu below.
            case 2: 
        }
        actionMode.getMenuInflater().inflate(R.menu.context_menu_master_multiple_tasks, menu);
        return true;
    }

    /**
     * Reverses what onPrepareActionMode set up: the background goes back to white, the FABs become
     * visible, header highlighting is turned off, the selection is cleared and
     * the drawers are unlocked.
     */
    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        // The default branch serves the today list. Kind 1 only clears adapter marks and the
        // selection, since its prepare step changed nothing visible, while kinds 0 and 2 also
        // restore their views. Each view is null-checked, so a fragment whose view is gone still
        // gets its selection cleared.
        switch (this.kind) {
            default: {
                TodayTaskListFragment todayTaskListFragment = (TodayTaskListFragment)host;
                View tabletToolbar = todayTaskListFragment.tabletToolbar;
                if (tabletToolbar != null) {
                    // The background colour callback is told true only when the tablet toolbar
                    // exists, matching onPrepareActionMode, which tells it false under the same
                    // check.
                    tabletToolbar.setBackgroundColor(ContextCompat.getColor(todayTaskListFragment.hostContext, R.color.white));
                    TodayTaskListFragment.callbacks.updateBackgroundColour(true);
                }
                FloatingActionButton mainFab = todayTaskListFragment.mainFab;
                if (mainFab != null) {
                    mainFab.setVisibility(View.VISIBLE);
                }
                TodayTaskListAdapter adapter = todayTaskListFragment.adapter;
                if (adapter != null) {
                    adapter.headerHighlight = false;
                    adapter.resetTaskSelected();
                    todayTaskListFragment.adapter.notifyDataSetChanged();
                }
                // Clearing the selection here is why completeToday, completeYesterday,
                // skipSelected and the share path read it before calling finish().
                todayTaskListFragment.selectedTasks.clear();
                TodayTaskListFragment.callbacks.unLockDrawers();
                break;
            }
            case 1: {
                FinishedListFragment finishedListFragment = (FinishedListFragment)host;
                FinishedListAdapter adapter = finishedListFragment.adapter;
                if (adapter != null) {
                    adapter.resetTaskSelected();
                    finishedListFragment.adapter.notifyDataSetChanged();
                }
                finishedListFragment.selectedTasks.clear();
                break;
            }
            case 0: {
                AllTasksListFragment allTasksListFragment = (AllTasksListFragment)host;
                View rootView = allTasksListFragment.rootView;
                if (rootView != null) {
                    rootView.setBackgroundColor(ContextCompat.getColor(allTasksListFragment.activity, R.color.white));
                    AllTasksListFragment.taskListHost.updateBackgroundColour(true);
                }
                FloatingActionButton fab = allTasksListFragment.fab;
                if (fab != null) {
                    fab.setVisibility(View.VISIBLE);
                }
                AllTasksListAdapter adapter = allTasksListFragment.adapter;
                if (adapter != null) {
                    adapter.resetTaskSelected();
                    allTasksListFragment.adapter.notifyDataSetChanged();
                }
                allTasksListFragment.selectedTasks.clear();
                AllTasksListFragment.taskListHost.unLockDrawers();
                break;
            }
            case 2: {
                MasterTaskListFragment masterTaskListFragment = (MasterTaskListFragment)host;
                View toolbar = masterTaskListFragment.toolbar;
                if (toolbar != null) {
                    toolbar.setBackgroundColor(ContextCompat.getColor(masterTaskListFragment.activity, R.color.white));
                    masterTaskListFragment.host.updateBackgroundColour(true);
                }
                FloatingActionButton fab = masterTaskListFragment.fab;
                if (fab != null) {
                    fab.setVisibility(View.VISIBLE);
                }
                MasterTaskListAdapter adapter = masterTaskListFragment.adapter;
                if (adapter != null) {
                    // Header highlighting is switched off only for the master and today lists, the
                    // two whose prepare step switched it on.
                    adapter.highlightHeaders = false;
                    adapter.resetTaskSelected();
                    masterTaskListFragment.adapter.notifyDataSetChanged();
                }
                masterTaskListFragment.tasksToDelete.clear();
                masterTaskListFragment.host.unLockDrawers();
            }
        }
    }

    /**
     * Keeps the host's selection in step with each row the list view checks or unchecks. The
     * adapter marks or unmarks the position, the task is added or removed, selectedCount is
     * recomputed from the list size, and the title shows the count or is cleared at zero.
     */
    @Override
    public final void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        switch (kind) {
            default: {
                TodayTaskListFragment todayTaskListFragment = (TodayTaskListFragment)host;
                // A check appends the task at that list position. An uncheck removes it by id
                // through removeTaskById rather than by index, because entries in selectedTasks
                // are in toggle order and do not line up with list positions.
                if (checked) {
                    if (todayTaskListFragment.adapter != null) {
                        todayTaskListFragment.adapter.addTaskSelectedItem(position);
                    }
                    todayTaskListFragment.selectedTasks.add(todayTaskListFragment.tasks.get(position));
                } else {
                    if (todayTaskListFragment.adapter != null) {
                        todayTaskListFragment.adapter.removeTaskSelectedItem(position);
                    }
                    this.removeTaskById(((Task)todayTaskListFragment.tasks.get(position)).getId());
                }
                // With 3 selected rows the today and master titles read 3, a space and the
                // selected string resource, while kinds 0 and 1 append the literal word selected
                // instead.
                this.selectedCount = todayTaskListFragment.selectedTasks.size();
                if (selectedCount > 0) {
                    actionMode.setTitle(selectedCount.toString().concat(" ").concat(todayTaskListFragment.getString(R.string.selected)));
                } else {
                    actionMode.setTitle(null);
                }
                BaseAdapter adapter = todayTaskListFragment.adapter;
                if (adapter == null) return;
                adapter.notifyDataSetChanged();
                return;
            }
            case 1: {
                FinishedListFragment finishedListFragment = (FinishedListFragment)host;
                FinishedListAdapter adapter = finishedListFragment.adapter;
                ArrayList<Task> items = finishedListFragment.selectedTasks;
                // In the finished list both the adapter mark and the selection change sit inside
                // the adapter null check, so with no adapter a toggle leaves selectedTasks
                // unchanged.
                if (adapter != null) {
                    if (checked) {
                        adapter.addTaskSelectedItem(position);
                        items.add((Task)finishedListFragment.tasks.get(position));
                    } else {
                        adapter.removeTaskSelectedItem(position);
                        this.removeTaskById(((Task)finishedListFragment.tasks.get(position)).getId());
                    }
                }
                this.selectedCount = items.size();
                if (selectedCount > 0) {
                    actionMode.setTitle(selectedCount + " selected");
                } else {
                    actionMode.setTitle(null);
                }
                BaseAdapter listAdapter = finishedListFragment.adapter;
                if (listAdapter == null) return;
                listAdapter.notifyDataSetChanged();
                return;
            }
            case 0: {
                AllTasksListFragment allTasksListFragment = (AllTasksListFragment)host;
                if (checked) {
                    // The all-tasks branch calls its adapter without a null check, so it expects
                    // the adapter to be set whenever rows can be toggled.
                    allTasksListFragment.adapter.addTaskSelectedItem(position);
                    allTasksListFragment.selectedTasks.add(allTasksListFragment.tasks.get(position));
                } else {
                    allTasksListFragment.adapter.removeTaskSelectedItem(position);
                    this.removeTaskById(((Task)allTasksListFragment.tasks.get(position)).getId());
                }
                this.selectedCount = allTasksListFragment.selectedTasks.size();
                if (selectedCount > 0) {
                    actionMode.setTitle(selectedCount + " selected");
                } else {
                    actionMode.setTitle(null);
                }
                allTasksListFragment.adapter.notifyDataSetChanged();
                return;
            }
            // No body: kind 2 leaves the switch to the master handling below, which casts rows to
            // MasterTask and keeps tasksToDelete.
            case 2: 
        }
        MasterTaskListFragment masterTaskListFragment = (MasterTaskListFragment)host;
        if (checked) {
            if (masterTaskListFragment.adapter != null) {
                masterTaskListFragment.adapter.addTaskSelectedItem(position);
            }
            masterTaskListFragment.tasksToDelete.add((MasterTask)masterTaskListFragment.tasks.get(position));
        } else {
            if (masterTaskListFragment.adapter != null) {
                masterTaskListFragment.adapter.removeTaskSelectedItem(position);
            }
            this.removeTaskById(((MasterTask)masterTaskListFragment.tasks.get(position)).getId());
        }
        this.selectedCount = masterTaskListFragment.tasksToDelete.size();
        if (selectedCount > 0) {
            actionMode.setTitle(selectedCount.toString().concat(" ").concat(masterTaskListFragment.getString(R.string.selected)));
        } else {
            actionMode.setTitle(null);
        }
        BaseAdapter adapter = masterTaskListFragment.adapter;
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
    }

    /**
     * Greys the background, hides the FABs, highlights headers, stores the mode
     * on the fragment and locks the drawers for as long as the mode is active.
     */
    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Kind 1 skips the visual changes and only resets the counter. The other branches wrap
        // their work in a NullPointerException catch that prints the trace and abandons the
        // remaining steps.
        switch (this.kind) {
            default: {
                try {
                    if (((TodayTaskListFragment)host).tabletToolbar != null) {
                        ((TodayTaskListFragment)host).tabletToolbar.setBackgroundColor(ContextCompat.getColor(((TodayTaskListFragment)host).hostContext, R.color.grey_400));
                        TaskListCallbacks callbacks = TodayTaskListFragment.callbacks;
                        if (callbacks != null) {
                            callbacks.updateBackgroundColour(false);
                        }
                    }
                    ((TodayTaskListFragment)host).actionMode = actionMode;
                    // An open FAB menu is closed before the main FAB and both FAB layouts are
                    // hidden.
                    if (((TodayTaskListFragment)host).fabMenuOpen) {
                        ((TodayTaskListFragment)host).closeFabMenu();
                    }
                    if (((TodayTaskListFragment)host).mainFab != null) {
                        ((TodayTaskListFragment)host).mainFab.setVisibility(View.GONE);
                    }
                    if (((TodayTaskListFragment)host).secondaryFabLayout != null) {
                        ((TodayTaskListFragment)host).secondaryFabLayout.setVisibility(View.GONE);
                    }
                    if (((TodayTaskListFragment)host).tertiaryFabLayout != null) {
                        ((TodayTaskListFragment)host).tertiaryFabLayout.setVisibility(View.GONE);
                    }
                    if (((TodayTaskListFragment)host).adapter != null) {
                        ((TodayTaskListFragment)host).adapter.headerHighlight = true;
                        ((TodayTaskListFragment)host).adapter.notifyDataSetChanged();
                    }
                    // The counter is reset to 0 each time the mode is prepared.
                    this.selectedCount = 0;
                    TaskListCallbacks callbacks = TodayTaskListFragment.callbacks;
                    if (callbacks == null) break;
                    callbacks.lockDrawers();
                    break;
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                this.selectedCount = 0;
                break;
            }
            case 0: {
                try {
                    if (((AllTasksListFragment)host).rootView != null) {
                        ((AllTasksListFragment)host).rootView.setBackgroundColor(ContextCompat.getColor(((AllTasksListFragment)host).activity, R.color.grey_400));
                        AllTasksListFragment.taskListHost.updateBackgroundColour(false);
                    }
                    ((AllTasksListFragment)host).actionMode = actionMode;
                    // When the fragment's selectAllWhenStarting flag is set, the fragment's own
                    // selectAll runs here, after the mode has been stored on the fragment.
                    if (((AllTasksListFragment)host).selectAllWhenStarting) {
                        ((AllTasksListFragment)host).selectAll();
                    }
                    if (((AllTasksListFragment)host).fab != null) {
                        ((AllTasksListFragment)host).fab.setVisibility(View.GONE);
                    }
                    if (((AllTasksListFragment)host).masterListFabLayout != null) {
                        ((AllTasksListFragment)host).masterListFabLayout.setVisibility(View.GONE);
                    }
                    if (((AllTasksListFragment)host).addTaskFabLayout != null) {
                        ((AllTasksListFragment)host).addTaskFabLayout.setVisibility(View.GONE);
                    }
                    if (((AllTasksListFragment)host).adapter != null) {
                        ((AllTasksListFragment)host).adapter.notifyDataSetChanged();
                    }
                    this.selectedCount = 0;
                    AllTasksListFragment.taskListHost.lockDrawers();
                    break;
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                try {
                    if (((MasterTaskListFragment)host).toolbar != null) {
                        ((MasterTaskListFragment)host).toolbar.setBackgroundColor(ContextCompat.getColor(((MasterTaskListFragment)host).activity, R.color.grey_400));
                        ((MasterTaskListFragment)host).host.updateBackgroundColour(false);
                    }
                    this.selectedCount = 0;
                    if (((MasterTaskListFragment)host).fab != null) {
                        ((MasterTaskListFragment)host).fab.setVisibility(View.GONE);
                    }
                    if (((MasterTaskListFragment)host).adapter != null) {
                        ((MasterTaskListFragment)host).adapter.highlightHeaders = true;
                        ((MasterTaskListFragment)host).adapter.notifyDataSetChanged();
                    }
                    ((MasterTaskListFragment)host).host.lockDrawers();
                    break;
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        // Every kind returns false, which under the ActionMode.Callback contract reports that this
        // call did not change the menu.
        return false;
    }

    /**
     * Selects every row with a named task. The selection list and adapter marks are cleared first,
     * then setItemChecked(i, true) is called per row; in modal mode the list view reports each
     * call back through onItemCheckedStateChanged, which refills the selection. Clearing first
     * keeps rows that were already checked from being added twice.
     */
    public final void selectAll() {
        switch (kind) {
            default: {
                TodayTaskListFragment todayTaskListFragment = (TodayTaskListFragment)host;
                int count = todayTaskListFragment.tasks.size();
                todayTaskListFragment.selectedTasks.clear();
                if (todayTaskListFragment.adapter != null) {
                    todayTaskListFragment.adapter.resetTaskSelected();
                }
                for (int i = 0; i < count; ++i) {
                    // Rows whose task has a null name are left unchecked, so with 5 rows of which
                    // one has no name, four rows get checked and the count reaches 4.
                    if (((Task)todayTaskListFragment.tasks.get(i)).getName() == null) continue;
                    todayTaskListFragment.getListView().setItemChecked(i, true);
                }
                break;
            }
            case 2: {
                MasterTaskListFragment masterTaskListFragment = (MasterTaskListFragment)host;
                int count = masterTaskListFragment.tasks.size();
                masterTaskListFragment.tasksToDelete.clear();
                if (masterTaskListFragment.adapter != null) {
                    masterTaskListFragment.adapter.resetTaskSelected();
                }
                for (int i = 0; i < count; ++i) {
                    if (((MasterTask)masterTaskListFragment.tasks.get(i)).getName() == null) continue;
                    masterTaskListFragment.getListView().setItemChecked(i, true);
                }
                break;
            }
            case 0: {
                AllTasksListFragment allTasksListFragment = (AllTasksListFragment)host;
                int count = allTasksListFragment.tasks.size();
                allTasksListFragment.selectedTasks.clear();
                allTasksListFragment.adapter.resetTaskSelected();
                for (int i = 0; i < count; ++i) {
                    if (((Task)allTasksListFragment.tasks.get(i)).getName() == null) continue;
                    allTasksListFragment.getListView().setItemChecked(i, true);
                }
            }
        }
    }

    /**
     * Hands the selection to TaskServiceImpl.skipTasks before finish() clears it.
     */
    public final void skipSelected(ActionMode actionMode) {
        // Only the today (default) and all-tasks lists reach this method, since the other menu
        // handlers have no skip item. Each passes its own context field to skipTasks.
        switch (kind) {
            default: {
                TaskServiceImpl.skipTasks(((TodayTaskListFragment)host).hostContext, ((TodayTaskListFragment)host).selectedTasks);
                actionMode.finish();
                break;
            }
            case 0: {
                TaskServiceImpl.skipTasks(((AllTasksListFragment)host).activity, ((AllTasksListFragment)host).selectedTasks);
                actionMode.finish();
            }
        }
    }

    /**
     * Binds the listener to the finished-task list (kind 1), whose menu handler reacts only to
     * restore and delete.
     */
    public TaskMultiChoiceListener(FinishedListFragment finishedListFragment) {
        this.kind = 1;
        this.host = finishedListFragment;
        this.selectedCount = 0;
    }

    /**
     * Binds the listener to the all-tasks list (kind 0), whose host callbacks come from the static
     * AllTasksListFragment.taskListHost.
     */
    public TaskMultiChoiceListener(AllTasksListFragment allTasksListFragment) {
        this.kind = 0;
        this.host = allTasksListFragment;
        this.selectedCount = 0;
    }

    /**
     * Binds the listener to the today list (kind 3). No switch names 3, so this list is served by
     * each default branch.
     */
    public TaskMultiChoiceListener(TodayTaskListFragment todayTaskListFragment) {
        this.kind = 3;
        this.host = todayTaskListFragment;
        this.selectedCount = 0;
    }
}
