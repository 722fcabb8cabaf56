package app.callbacks;

import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.ui.fragment.TimerFragment;
import com.zaltevik.runmylife.util.UtilDateService;

import app.views.TimerViewHolder;

/**
 * Timer screen buttons. Type 0 toggles play and pause, 1 resets, and any other type finishes and
 * records the session. holder.fragment must be a TimerFragment.
 */
public final class TimerClickListener implements View.OnClickListener {

    public final int type;
    public final TimerViewHolder holder;

    public TimerClickListener(final TimerViewHolder holder, final int type) {
        this.type = type;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        final int type = this.type;
        final TimerViewHolder holder = this.holder;
        switch (type) {
            case 0:
                final TimerFragment timerFragment = (TimerFragment) holder.fragment;
                if (timerFragment.timerStarted) {
                    timerFragment.timerStarted = false;
                    ((FloatingActionButton) timerFragment.binding.playButton).setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    // The chronometer base is in elapsedRealtime, so now minus base is the elapsed
                    // time. It is kept so a later start resumes from it.
                    timerFragment.elapsedTime = SystemClock.elapsedRealtime() - ((Chronometer) timerFragment.binding.chronometer).getBase();
                    ((Chronometer) timerFragment.binding.chronometer).stop();
                } else {
                    timerFragment.startTimer(timerFragment.elapsedTime);
                }
                break;
            case 1:
                ((Chronometer) holder.chronometer).stop();
                ((Chronometer) holder.chronometer).setBase(SystemClock.elapsedRealtime());
                final TimerFragment timerFragment2 = (TimerFragment) holder.fragment;
                timerFragment2.elapsedTime = 0L;
                timerFragment2.timerStarted = false;
                ((FloatingActionButton) holder.playButton).setImageResource(R.drawable.ic_play_arrow_white_24dp);
                break;
            default:
                final TimerFragment timerFragment3 = (TimerFragment) holder.fragment;
                // A running timer is stopped first, so the recorded time includes the final
                // stretch.
                if (timerFragment3.timerStarted) {
                    timerFragment3.elapsedTime = SystemClock.elapsedRealtime() - ((Chronometer) holder.chronometer).getBase();
                    ((Chronometer) holder.chronometer).stop();
                    ((TimerFragment) holder.fragment).timerStarted = false;
                }
                ((TimerFragment) holder.fragment).timerCount = (int) Math.floor(((TimerFragment) holder.fragment).elapsedTime / 1000L);
                if (((TimerFragment) holder.fragment).timerCount < 0) {
                    ((TimerFragment) holder.fragment).timerCount = 0;
                }
                ((FloatingActionButton) holder.playButton).setImageResource(R.drawable.ic_play_arrow_white_24dp);
                final TimerFragment timerFragment4 = (TimerFragment) holder.fragment;
                // elapsedTime is cleared only after timerCount already holds the total.
                timerFragment4.elapsedTime = 0L;
                final UtilDateService dateService = new UtilDateService();
                final String string = ((TextView) timerFragment4.binding.noteText).getText().toString();
                // An empty note is stored as null, not as an empty string.
                String s = null;
                if (!string.isEmpty()) {
                    s = string;
                }
                // The history entry takes today's date, the counted seconds and the status "C".
                final TaskHistory taskHistory = new TaskHistory(timerFragment4.taskId, timerFragment4.historyTaskId, dateService.getCurrentDate(), timerFragment4.timerCount, s, "C", timerFragment4.activity);
                timerFragment4.taskHistoryService.insertNewTaskHistory(timerFragment4.activity, taskHistory);
                timerFragment4.taskService.updateLastDateFromHistory(timerFragment4.activity, timerFragment4.taskId, timerFragment4.historyTaskId, false);
                timerFragment4.taskService.updateAverageTime(timerFragment4.activity, timerFragment4.historyTaskId);
                final Task task = timerFragment4.taskService.getTask(timerFragment4.activity, timerFragment4.taskId);
                // Only tasks with a repeat number of 0 take this extra step.
                if (task.getRepeatNumber().equals(0)) {
                    timerFragment4.taskService.finishOneOffTask(timerFragment4.activity, task);
                }
                ((TimerFragment) holder.fragment).dismiss();
                break;
        }
    }
}
