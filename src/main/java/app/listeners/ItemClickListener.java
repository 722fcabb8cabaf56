/*
 * Dispatches list-item taps for four screens, with `kind` choosing the type `target` is cast to: 2
 * edits a master task, 1 handles a widget's context menu, 0 handles the navigation drawer list,
 * and any other value edits a task history entry. The widget branch reads the task, row and
 * history id from static fields on WidgetContextMenuActivity, which must be set before the menu is
 * shown.
 */
package app.listeners;

import android.content.Intent;
import android.os.Binder;
import android.view.View;
import android.widget.AdapterView;

import com.zaltevik.runmylife.FinishedActivity;
import com.zaltevik.runmylife.MainActivity;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.WidgetContextMenuActivity;
import com.zaltevik.runmylife.data.MasterTask;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.ui.fragment.DatePickerFragment;
import com.zaltevik.runmylife.ui.fragment.TaskHistoryListFragment;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilStaticService;

import java.util.Calendar;

import app.callbacks.MasterTaskListFragment;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final Object target;
    public final int kind;

    public ItemClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int pos, long id) {
        // Fixed row positions of the widget context menu; any row beyond these three is handled
        // like the first.
        int markAsCompletedPosition = 0;
        int completedYesterdayPosition = 1;
        int chooseDatePosition = 2;

        switch (this.kind) {
            case 2:
                MasterTaskListFragment masterTaskListFragment = (MasterTaskListFragment)this.target;
                // Ignores a tap on a position past the end of the current task list, for example a
                // stale position after the list shrank.
                if (masterTaskListFragment.tasks.size() > pos)
                    masterTaskListFragment.host.editTask(masterTaskListFragment.activity, (( MasterTask ) masterTaskListFragment.tasks.get(pos)).getId());
                break;
            case 1:
                WidgetContextMenuActivity widgetContextMenuActivity = (WidgetContextMenuActivity)this.target;
                if (pos == markAsCompletedPosition) {
                    widgetContextMenuActivity.markTaskCompleted();
                    // Completing the task is always followed by closing the menu activity.
                    widgetContextMenuActivity.finishActivity();
                } else {
                    UtilDateService dateService = widgetContextMenuActivity.dateService;
                    if (pos == completedYesterdayPosition) {
                        // The caller's IPC identity is cleared so the service calls run as this
                        // app's own process, and the finally block restores it even when a call
                        // throws.
                        long identity = Binder.clearCallingIdentity();
                        try {
                            Calendar calendar = Calendar.getInstance();
                            // Yesterday is built by passing day-of-month minus one; the zero-based
                            // Calendar.MONTH value is passed through unchanged.
                            String yesterdaysDate = dateService.formatDateForSaving(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1);
                            WidgetContextMenuActivity.task = widgetContextMenuActivity.taskService.completeOrSkipTask(widgetContextMenuActivity.activityContext, WidgetContextMenuActivity.rowPosition, WidgetContextMenuActivity.historyTaskId, yesterdaysDate, false, "C");
                            // Only a task with repeat number 0 gets the extra finishOneOffTask call.
                            boolean isRepeatNumberZero = WidgetContextMenuActivity.task.getRepeatNumber().equals(0);
                            TaskServiceImpl taskService = widgetContextMenuActivity.taskService;
                            if (isRepeatNumberZero) {
                                taskService.finishOneOffTask(widgetContextMenuActivity.activityContext, WidgetContextMenuActivity.task);
                            }
                            // The notification is dismissed only when getDueTaskCount returns 0.
                            if (taskService.getDueTaskCount(widgetContextMenuActivity.activityContext) == 0) {
                                UtilStaticService.dismissNotification(widgetContextMenuActivity.activityContext);
                            }
                        } catch (Exception exception) {
                            // A failure is only printed; the menu activity still closes below.
                            exception.printStackTrace();
                        } finally {
                            Binder.restoreCallingIdentity(identity);
                        }
                        widgetContextMenuActivity.finishActivity();
                    } else {
                        if (pos == chooseDatePosition) {
                            String currentDate = dateService.getCurrentDate();
                            // The current date string is sliced at fixed offsets, so it must be
                            // laid out year-month-day with a four-digit year and a two-digit month
                            // and day.
                            WidgetContextMenuActivity.pickerYear = Integer.valueOf(currentDate.substring(0, 4));
                            // Subtracting one gives the zero-based month a date picker takes; for
                            // example, month text "03" becomes 2.
                            WidgetContextMenuActivity.pickerMonth = Integer.valueOf(currentDate.substring(5, 7)) - 1;
                            int dayOfMonth =  Integer.valueOf(currentDate.substring(8, 10));

                            // Unlike the other rows, this one does not finish the activity; the
                            // picker is shown on top of it.
                            DatePickerFragment.newInstance(WidgetContextMenuActivity.pickerYear, WidgetContextMenuActivity.pickerMonth, dayOfMonth, WidgetContextMenuActivity.historyTaskId, WidgetContextMenuActivity.rowPosition)
                                    .show(widgetContextMenuActivity.getSupportFragmentManager(), "datePicker");
                        } else {
                            widgetContextMenuActivity.markTaskCompleted();
                            widgetContextMenuActivity.finishActivity();
                        }
                    }
                }
                break;
            case 0:
                MainActivity mainActivity = (MainActivity)this.target;
                // The tapped position indexes `menuItems`, and the branch depends on the label at
                // that position, not on the position itself.
                String chosenFromDrawerList = mainActivity.menuItems.get(pos);

                switch (chosenFromDrawerList) {
                    case "Recommend Run My Life":
                        mainActivity.shareInvitation();
                        break;
                    case "More Apps":
                        mainActivity.openMarketPage();
                        break;
                    case "Premium Features":
                        // The premium entry acts only for users who have not paid; for paid users
                        // the tap does nothing.
                        if (!mainActivity.viewModel.getUserPaidPremiumFeatures()) {
                            // The chosen label is recorded as the menu position before the right
                            // drawer and the premium screen are updated.
                            mainActivity.setMenuPosition(chosenFromDrawerList, -1);
                            mainActivity.updateRightDrawer();
                            mainActivity.showPremiumFeatures();
                        }
                        break;
                    case "FINISHED_TASKS":
                        Intent intent = new Intent(mainActivity, FinishedActivity.class);
                        mainActivity.startActivity(intent);
                        // Slides the new screen in from the left while the current one stays
                        // still.
                        mainActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.no_change);
                        break;
                    case "ALL_TASKS":
                        mainActivity.setMenuPosition(chosenFromDrawerList, -1);
                        mainActivity.showRightDrawer();
                        mainActivity.showAllTasks();
                        break;
                    case "THIS_WEEK":
                    case "TOMORROW":
                    case "TODAY":
                    case "NEXT_MONTH":
                    case "THIS_MONTH":
                        // All five date-range entries share one path: record the choice, show the
                        // right drawer and show the placeholder.
                        mainActivity.setMenuPosition(chosenFromDrawerList, -1);
                        mainActivity.showRightDrawer();
                        mainActivity.showPlaceholder(true);
                        break;
                    default:
                        // Labels not listed here are ignored.
                        break;
                }
                break;
            default:
                TaskHistoryListFragment taskHistoryListFragment = (TaskHistoryListFragment)this.target;
                // The position is used directly as an index into `allHistories`, and the entry at
                // that index is handed to the static callbacks for editing.
                TaskHistory history = (TaskHistory) taskHistoryListFragment.allHistories.get(pos);
                TaskHistoryListFragment.callbacks.editTaskHistory(history);
                break;
        }
    }
}
