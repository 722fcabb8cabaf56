/*
 * Robolectric tests of the home-screen widget and the menu a widget row opens. WidgetDataProvider
 * is driven the way a collection widget's factory is: onCreate, then getCount, getItemId and
 * getViewAt, with the returned RemoteViews applied to real views so their text can be read. tapRow
 * rebuilds a launcher tap: it applies one row into the widget's list, clicks it so the list's
 * template intent is sent with the row's fill-in, and starts WidgetContextMenuActivity from the
 * recorded intent. The menu tests then choose items and check the task rows and the refresh
 * broadcast.
 */
package com.zaltevik.runmylife.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.WidgetContextMenuActivity;
import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.util.UtilDateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ServicesWidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void widgetListsTheTasksDueToday() {
        UtilDateService dates = new UtilDateService();
        String today = dates.getCurrentDate();
        int categoryId = (int) ContentUris.parseId(new CategoryDaoImpl().insertNewCategory(context,
                new Category("Garden", "#ff80CBC4", "GAR", 1)));
        TaskDaoImpl taskDao = new TaskDaoImpl();
        // Due today. The second task's next date is three days ahead, so only this one belongs in
        // the widget.
        int dueId = (int) ContentUris.parseId(taskDao.insertNewTask(context, new Task(null, "Water plants", today, today,
                "Never", 1, "M", "Repeat: Every month", "S", categoryId, 0, 0, 0, null, null, "", "", null, null)));
        taskDao.insertNewTask(context, new Task(null, "Mow lawn", today, dates.dateAdd(today, 3),
                "Never", 1, "W", "Repeat: Every week", "S", categoryId, 0, 0, 0, null, null, "", "", null, null));

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The shadow creates the widget and inflates its layout, which must contain the list view.
        int widgetId = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_task_list);
        assertNotNull(shadowOf(manager).getViewFor(widgetId).findViewById(R.id.widget_list));

        WidgetDataProvider rows = new WidgetDataProvider(context);
        rows.onCreate();
        // Only the task due today is counted, and its item id is the task's row id.
        assertEquals(1, rows.getCount());
        assertEquals(dueId, rows.getItemId(0));
        // Applying the RemoteViews inflates them into a real view whose text can be read.
        View row = rows.getViewAt(0).apply(context, new FrameLayout(context));
        assertEquals("Water plants", ((TextView) row.findViewById(R.id.task_name)).getText().toString());
        // The repeat frequency "M" is shown as "Monthly", and the category line is the code and
        // the name joined by " - ".
        assertEquals("Monthly", ((TextView) row.findViewById(R.id.task_frequency)).getText().toString());
        assertEquals("GAR - Garden", ((TextView) row.findViewById(R.id.category_name)).getText().toString());
    }

    /** Taps the task's row as the launcher does: the list's template intent filled in by the row. */
    private WidgetContextMenuActivity tapRow(int widgetId, int taskId) {
        ListView list = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.widget_list);
        // A fresh factory reads the current rows, so tasks changed by an earlier tap show their
        // present state.
        WidgetDataProvider rows = new WidgetDataProvider(context);
        rows.onCreate();
        int position = 0;
        // Finds the row whose item id is the task's id. A task that is not listed moves the
        // position past the rows.
        while (rows.getItemId(position) != taskId) {
            position++;
        }
        RemoteViews rowViews = rows.getViewAt(position);
        // the flag the launcher's list adapter sets on a collection row, so its fill-in intent is kept
        ReflectionHelpers.callInstanceMethod(rowViews, "addFlags", ClassParameter.from(int.class, 2));
        // Applying into the widget's own list wires the row to that list's template intent.
        View row = rowViews.apply(context, list);
        // A one-row adapter that always returns the applied row, so the click below lands on it.
        list.setAdapter(new ArrayAdapter<String>(context, 0, new String[]{""}) {
            @Override
            public View getView(int index, View convertView, ViewGroup parent) {
                return row;
            }
        });
        // Measures and lays out the list so the row becomes one of its children before the click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.performItemClick(row, 0, taskId);
        // The tap's intent is read from the application's started activities and replayed into a
        // real menu activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WidgetContextMenuActivity.class, intent).setup().get();
    }

    private void choose(WidgetContextMenuActivity menu, int item) {
        ((ListView) menu.findViewById(android.R.id.list)).performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuWithoutATaskCloses() {
        // the widget's row intent without a task id, and a row whose task was deleted since
        Intent noTask = new Intent(context, WidgetContextMenuActivity.class);
        // Without a task id the menu finishes at once.
        assertTrue(Robolectric.buildActivity(WidgetContextMenuActivity.class, noTask).setup().get().isFinishing());
        TaskDaoImpl taskDao = new TaskDaoImpl();
        int id = (int) ContentUris.parseId(taskDao.insertNewTask(context, new Task(null, "Gone", "2026-01-05", "2026-01-05",
                "Never", 1, "M", "Repeat: Every month", "S", 1, 0, 0, 0, null, null, "", "", null, null)));
        taskDao.deleteTask(context, id);
        // The task id travels under the "ROW_POSITION" extra. This id's row was just deleted, so
        // the menu finishes as well.
        Intent deleted = new Intent(noTask).putExtra("com.zaltevik.runmylife.ROW_POSITION", id);
        assertTrue(Robolectric.buildActivity(WidgetContextMenuActivity.class, deleted).setup().get().isFinishing());
    }

    @Test
    public void rowMenuCompletesTodayYesterdayOrOnAPickedDateAndRefreshesTheWidget() {
        UtilDateService dates = new UtilDateService();
        String today = dates.getCurrentDate();
        TaskDaoImpl taskDao = new TaskDaoImpl();
        int[] ids = new int[3];
        // Three tasks are due today, one for each menu choice.
        for (int i = 0; i < 3; i++) {
            ids[i] = (int) ContentUris.parseId(taskDao.insertNewTask(context, new Task(null, "Task " + i, today, today,
                    "Never", 1, "M", "Repeat: Every month", "S", 1, 0, 0, 0, null, null, "", "", null, null)));
        }
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(WidgetProvider.class, R.layout.widget_task_list);

        WidgetContextMenuActivity menu = tapRow(widgetId, ids[0]);
        assertEquals("Task 0", ((TextView) menu.findViewById(R.id.widget_task_name)).getText().toString());
        choose(menu, 0);
        assertTrue(menu.isFinishing());
        // Completing a task broadcasts WidgetProvider.REFRESH_WIDGET, so the widget redraws.
        assertEquals(WidgetProvider.REFRESH_WIDGET, shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents().get(0).getAction());
        choose(tapRow(widgetId, ids[1]), 1);
        // Every tap builds a new menu activity from the current widget rows.
        menu = tapRow(widgetId, ids[2]);
        choose(menu, 2);
        // The third choice shows a DatePickerDialog inside a fragment tagged "datePicker".
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) menu.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePickerDialog months count from zero, so month 0 is stored as month "01".
        dialog.updateDate(2026, 0, 20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(today, taskDao.getTask(context, ids[0]).getLastDateSaving());
        // Yesterday is today's date moved back one day by the same date service.
        assertEquals(dates.dateAdd(today, -1), taskDao.getTask(context, ids[1]).getLastDateSaving());
        assertEquals("2026-01-20", taskDao.getTask(context, ids[2]).getLastDateSaving());
        assertTrue(menu.isFinishing());
    }
}
