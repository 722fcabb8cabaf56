/*
 * Handles the timer screen's buttons, all of which read and write state held on the TimerFragment
 * reached through the view holder: the timerStarted flag, elapsedTime in milliseconds, and the
 * chronometer's base. Pausing stores elapsed time as now minus the base, so startTimer can resume
 * from it. Finishing converts elapsed time to whole seconds and saves a history entry, then
 * updates the task's last date and average time. It finishes a one-off task whose repeat number is
 * 0 and dismisses the fragment.
 */
package app.callbacks;

import android.os.SystemClock;
import android.view.View;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.ui.fragment.TimerFragment;
import com.zaltevik.runmylife.util.UtilDateService;

import app.views.TimerViewHolder;

/**
 * Timer screen buttons. Type 0 toggles play and pause, 1 resets, and any other type finishes and
 * records the session.
 */
public final class TimerClickListener implements View.OnClickListener {

    public final int type;
    public final TimerViewHolder holder;

    public TimerClickListener(final TimerViewHolder holder, final int type) {
        this.type = type;
        this.holder = holder;
    }

    @Override
    public void onClick(final View view) {
        final TimerFragment fragment = holder.fragment;
        switch (type) {
            case 0:
                if (fragment.timerStarted) {
                    fragment.timerStarted = false;
                    fragment.viewHolder.playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    // With the chronometer base at 10000 and elapsedRealtime at 25500, elapsedTime
                    // becomes 15500 ms.
                    fragment.elapsedTime = SystemClock.elapsedRealtime() - fragment.viewHolder.chronometer.getBase();
                    fragment.viewHolder.chronometer.stop();
                } else {
                    fragment.startTimer(fragment.elapsedTime);
                }
                break;
            case 1:
                holder.chronometer.stop();
                // Setting the base to now makes the chronometer display zero.
                holder.chronometer.setBase(SystemClock.elapsedRealtime());
                fragment.elapsedTime = 0L;
                fragment.timerStarted = false;
                holder.playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                break;
            default:
                // A paused timer already holds its elapsed time, so it is recomputed only while
                // running.
                if (fragment.timerStarted) {
                    fragment.elapsedTime = SystemClock.elapsedRealtime() - holder.chronometer.getBase();
                    holder.chronometer.stop();
                    fragment.timerStarted = false;
                }
                // Integer division truncates, so 15500 ms gives 15 seconds; any negative result is
                // clamped to 0.
                fragment.timerCount = (int) Math.floor(fragment.elapsedTime / 1000L);
                if (fragment.timerCount < 0) {
                    fragment.timerCount = 0;
                }
                holder.playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                fragment.elapsedTime = 0L;
                final UtilDateService dateService = new UtilDateService();
                final String noteText = fragment.viewHolder.noteText.getText().toString();
                // An empty note is stored as null rather than as an empty string.
                String note = null;
                if (!noteText.isEmpty()) {
                    note = noteText;
                }
                // The entry records today's date, the counted seconds and the note under both
                // taskId and historyTaskId.
                final TaskHistory taskHistory = new TaskHistory(fragment.taskId, fragment.historyTaskId, dateService.getCurrentDate(), fragment.timerCount, note, "C", fragment.activity);
                fragment.taskHistoryService.insertNewTaskHistory(fragment.activity, taskHistory);
                fragment.taskService.updateLastDateFromHistory(fragment.activity, fragment.taskId, fragment.historyTaskId, false);
                fragment.taskService.updateAverageTime(fragment.activity, fragment.historyTaskId);
                final Task task = fragment.taskService.getTask(fragment.activity, fragment.taskId);
                if (task.getRepeatNumber().equals(0)) {
                    fragment.taskService.finishOneOffTask(fragment.activity, task);
                }
                fragment.dismiss();
                break;
        }
    }
}
