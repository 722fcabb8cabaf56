/*
 * Checks the timer that a Today row's menu opens: whether it starts by itself, how play, reset and
 * done behave, and what a timed completion stores. Time is advanced on Robolectric's main looper,
 * and the fragment's timerStarted and elapsedTime fields are read directly after each step. open
 * picks the row menu entry and fetches the child fragment tagged "TimerFragment".
 */
package com.zaltevik.runmylife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.zaltevik.runmylife.Launcher;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.dao.TaskHistoryDaoImpl;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListsTimerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void wait(int seconds) {
        // idleFor moves the paused main looper's clock forward and runs what falls due within that
        // span, which is how elapsedTime grows here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static TimerFragment open(Activity activity) throws Exception {
        ListsTodayTest.rowMenu(activity, "Run", R.id.action_start_task_timer);
        return (TimerFragment) ListsTodayTest.page(activity).getChildFragmentManager().findFragmentByTag("TimerFragment");
    }

    @Test
    public void withTheStartSettingLeftOffTheTimerWaitsForPlay() throws Exception {
        ListsTodayTest.task(new TaskServiceImpl(), context, "Run", new UtilDateService().getCurrentDate(), 1);
        TimerFragment timer = open(Launcher.launch());
        // Nothing sets prefs_start_timer in this test, so the timer opens stopped until play is
        // pressed.
        assertFalse(timer.timerStarted);
        timer.getView().findViewById(R.id.timer_play).performClick();
        assertTrue(timer.timerStarted);
    }

    @Test
    public void timerStartsPausesResetsAndSavesATimedEntry() throws Exception {
        TaskServiceImpl taskService = new TaskServiceImpl();
        String today = new UtilDateService().getCurrentDate();
        int id = ListsTodayTest.task(taskService, context, "Run", today, 1);
        // the setting "Start the timer when it opens" is on
        UtilPreferenceService.setBooleanDefaultPreferences(context, "prefs_start_timer", true);
        Activity activity = Launcher.launch();

        TimerFragment timer = open(activity);
        View view = timer.getView();
        assertTrue(timer.timerStarted);
        wait(30);
        // Play on a running timer pauses it. After 30 seconds the elapsed time is 30000 ms, give
        // or take 1000.
        view.findViewById(R.id.timer_play).performClick();
        assertFalse(timer.timerStarted);
        assertEquals(30000, timer.elapsedTime, 1000);
        // Reset on the paused timer drops those 30 seconds, so the saved time counts only the
        // later 65 and not 95.
        view.findViewById(R.id.timer_reset).performClick();
        assertEquals(0, timer.elapsedTime);
        view.findViewById(R.id.timer_play).performClick();
        wait(65);
        ((TextView) view.findViewById(R.id.timer_note)).setText("Park");
        view.findViewById(R.id.timer_done).performClick();
        // Idling the main looper runs whatever done posted before the database is read.
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<TaskHistory> history = new TaskHistoryDaoImpl().getTaskHistoryByHistoryTaskId(context, id);
        assertEquals(1, history.size());
        assertEquals(65, (int) history.get(0).getTimeSeconds());
        assertEquals("Park", history.get(0).getNote());
        // With a single timed entry of 65 seconds, the task's average is that same 65.
        assertEquals(65, (int) taskService.getTask(context, id).getAverageTimeSeconds());
        // the completion moves the task on: done today, due again tomorrow
        assertEquals(today, taskService.getTask(context, id).getLastDateSaving());
        assertEquals(new UtilDateService().dateAdd(today, 1), taskService.getTask(context, id).getNextDateSaving());
    }
}
