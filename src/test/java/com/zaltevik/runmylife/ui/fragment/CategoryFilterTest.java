package com.zaltevik.runmylife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.zaltevik.runmylife.CategoriesActivityTest;
import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.dao.CategoryDaoImpl;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.provider.RunMyLifeContentProvider;
import com.zaltevik.runmylife.service.CategoryServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.callbacks.TaskListRefresher;

@RunWith(RobolectricTestRunner.class)
public class CategoryFilterTest {
    /** Stands in for MainActivity's right drawer until the main screen is merged. */
    public static class FilterHost extends FragmentActivity implements TaskListRefresher {
        int refreshes;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FilterFragment()).commitNow();
        }

        @Override
        public void updateTaskList() {
            refreshes++;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final CategoryServiceImpl categoryService = new CategoryServiceImpl();

    private int addCategoryWithTask(String name) {
        int id = (int) ContentUris.parseId(new CategoryDaoImpl().insertNewCategory(context,
                new Category(name, "#ff80CBC4", name, 0)));
        new TaskDaoImpl().insertNewTask(context, new Task(null, name + " task", "2026-01-01", "2026-01-08", "Never", 1,
                "W", "Every 1 week", "S", id, 0, 0, 0, null, null, "M", "M", null, null));
        return id;
    }

    /** The tasks a task list shows: its selection plus the category filter, as AllTasksListFragment builds it. */
    private List<String> listedTasks() {
        List<String> names = new ArrayList<>();
        String selection = "1 = 1" + categoryService.getCategoryFilter(context, "category_selected",
                Category.CATEGORY_USE_MASTER_LIST_ONLY);
        try (Cursor cursor = context.getContentResolver().query(RunMyLifeContentProvider.vTaskSelectUri, null,
                selection, null, "task_name")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("task_name")));
            }
        }
        return names;
    }

    private CheckBox box(ListView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(row).findViewById(R.id.checkbox_filter);
    }

    @Test
    public void tickedCategoriesAloneShowTheirTasks() {
        addCategoryWithTask("Home");
        addCategoryWithTask("Work");
        FilterHost host = Robolectric.buildActivity(FilterHost.class).setup().get();
        ListView list = host.findViewById(android.R.id.list);
        CategoriesActivityTest.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        CheckBox work = box(list, 1);
        work.performClick();
        CategoriesActivityTest.settle(() -> host.refreshes == 1);
        assertEquals(Arrays.asList("Home task"), listedTasks());

        box(list, 1).performClick();
        CategoriesActivityTest.settle(() -> host.refreshes == 2);
        assertEquals(Arrays.asList("Home task", "Work task"), listedTasks());

        host.findViewById(R.id.action_clear).performClick();
        CategoriesActivityTest.settle(() -> !box(list, 0).isChecked());
        assertEquals(false, box(list, 1).isChecked());
        host.findViewById(R.id.action_reset).performClick();
        CategoriesActivityTest.settle(() -> box(list, 0).isChecked());
        assertEquals(true, box(list, 1).isChecked());
        assertEquals(Arrays.asList("Home task", "Work task"), listedTasks());
        assertEquals(4, host.refreshes);
    }
}
