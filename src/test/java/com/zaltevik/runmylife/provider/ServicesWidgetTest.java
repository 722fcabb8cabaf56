package com.zaltevik.runmylife.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.util.UtilDateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        int dueId = (int) ContentUris.parseId(taskDao.insertNewTask(context, new Task(null, "Water plants", today, today,
                "Never", 1, "M", "Repeat: Every month", "S", categoryId, 0, 0, 0, null, null, "", "", null, null)));
        taskDao.insertNewTask(context, new Task(null, "Mow lawn", today, dates.dateAdd(today, 3),
                "Never", 1, "W", "Repeat: Every week", "S", categoryId, 0, 0, 0, null, null, "", "", null, null));

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int widgetId = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_task_list);
        assertNotNull(shadowOf(manager).getViewFor(widgetId).findViewById(R.id.widget_list));

        WidgetDataProvider rows = new WidgetDataProvider(context);
        rows.onCreate();
        assertEquals(1, rows.getCount());
        assertEquals(dueId, rows.getItemId(0));
        View row = rows.getViewAt(0).apply(context, new FrameLayout(context));
        assertEquals("Water plants", ((TextView) row.findViewById(R.id.task_name)).getText().toString());
        assertEquals("Monthly", ((TextView) row.findViewById(R.id.task_frequency)).getText().toString());
        assertEquals("GAR - Garden", ((TextView) row.findViewById(R.id.category_name)).getText().toString());
    }
}
