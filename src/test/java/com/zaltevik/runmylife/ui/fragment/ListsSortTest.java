package com.zaltevik.runmylife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListsSortTest {

    private static View openSortDialog(ListsHostActivity host) {
        SortTasksFragment.newInstance().show(host.getSupportFragmentManager(), "SortingFragment");
        shadowOf(Looper.getMainLooper()).idle();
        return ((SortTasksFragment) host.getSupportFragmentManager().findFragmentByTag("SortingFragment")).getView();
    }

    private static boolean checked(View view, int id) {
        return ((RadioButton) view.findViewById(id)).isChecked();
    }

    /** Time of day first, from category > time > task, saves order 3 and shows it when reopened. */
    @Test
    public void sortDialogSavesTheChosenOrderAndShowsItAgain() {
        ListsHostActivity host = Robolectric.buildActivity(ListsHostActivity.class).setup().get();
        View view = openSortDialog(host);
        assertTrue(checked(view, R.id.l1_category) && checked(view, R.id.l2_time_of_day) && checked(view, R.id.l3_task_name));

        view.findViewById(R.id.l1_time_of_day).performClick();
        view.findViewById(R.id.sort_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, UtilPreferenceService.getIntegerPreferences(host, "SORTING", 1));
        assertEquals(1, host.updates);

        view = openSortDialog(host);
        assertTrue(checked(view, R.id.l1_time_of_day) && checked(view, R.id.l2_category) && checked(view, R.id.l3_task_name));
    }
}
