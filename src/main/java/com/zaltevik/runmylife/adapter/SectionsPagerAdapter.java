package com.zaltevik.runmylife.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zaltevik.runmylife.ui.fragment.AllTasksListFragment;
import com.zaltevik.runmylife.ui.fragment.TodayTaskListFragment;

import java.util.ArrayList;

/**
 * A pager adapter that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    public int pageCount;
    public final ArrayList dates;
    public int dateCount=0;
    public boolean showToday = false;

    /**
     * Page count is 2, plus count unless it is -1, plus one page per date beyond the first. E.g.
     * count 3 and 4 dates give 2+3+3 = 8. dateCount is the number of dates, but at least 1.
     */
    public SectionsPagerAdapter(FragmentManager manager, int count, ArrayList<String> dates, boolean showToday, boolean withoutToday) {
        super(manager);
        this.dates = dates;
        this.showToday = showToday;
        this.pageCount = 2;
        if(count!=-1) {
            this.pageCount += count;
        }
        dateCount = dates.size();
        if (dateCount > 0){
            this.pageCount += dateCount - 1;
        } else {
            dateCount = 1;
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // The last page is always the all-tasks list.
        if(position==(pageCount-1)) {
            fragment = AllTasksListFragment.newInstance();
        } else {
            // This equals position - (pageCount-1-dateCount). With 8 pages and 4 dates,
            // positions 3..6 map to dates 0..3. Other positions, or showToday false, get a page
            // without a date.
            int index = -1*(pageCount-1-dateCount-position);
            if (!showToday || index<0 || index>=dates.size()) {
                fragment = TodayTaskListFragment.newInstance(position, pageCount, dateCount);
            } else {
                fragment = TodayTaskListFragment.newInstance(position, pageCount, ((String) dates.get(index)));
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
