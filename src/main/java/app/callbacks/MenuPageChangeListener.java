/*
 * Keeps a PlaceholderFragment's menu state in step with its pager. On each page selection it picks
 * a screen name and a day offset, stores them in the fragment, passes them to the fragment's
 * callbacks, and sets which arrows are visible. Scroll events are ignored.
 */
package app.callbacks;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zaltevik.runmylife.ui.fragment.PlaceholderFragment;

public final class MenuPageChangeListener implements ViewPager.OnPageChangeListener {
    public final PlaceholderFragment fragment;

    public MenuPageChangeListener(PlaceholderFragment placeholderFragment) {
        this.fragment = placeholderFragment;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * The last page (pageCount - 1) lists all tasks with days -1 and hides
     * the next arrow. Every other page shows it. The previous arrow is hidden only on page 0.
     */
    @Override
    public final void onPageSelected(int position) {
        if (position == fragment.pageCount - 1) {
            fragment.initialScreenPosition = -1;
            // Only the callback receives ALL_TASKS here; initialScreenName keeps whatever value it
            // had before.
            fragment.callbacks.setMenuPosition("ALL_TASKS", -1);
            fragment.nextButton.setVisibility(View.GONE);
        } else {
            MenuPositionSetter menuPositionSetter = fragment.callbacks;
            fragment.initialScreenName = "TODAY";
            int dayPageCount = fragment.daysSinceFirst;
            // With daysSinceFirst 3, pages 0, 1 and 2 report TODAY with offsets 0, 1 and 2, and
            // page 3 reports TODAY with -1.
            if (position <= dayPageCount) {
                if (position < dayPageCount) {
                    fragment.initialScreenPosition = position;
                } else {
                    fragment.initialScreenPosition = -1;
                }
                fragment.initialScreenName = "TODAY";
            } else if (position == fragment.pageCount - 1) {
                fragment.initialScreenPosition = -1;
                fragment.initialScreenName = "ALL_TASKS";
            } else {
                fragment.initialScreenPosition = -1;
                // Index example: with pageCount 8, three screen names and position 5, the index is
                // |7 - 3 - 5| = 1, so screenNames.get(1); position 6 gives index 2.
                try {
                    // Pages past the day pages show one of the menu choices
                    fragment.initialScreenName = (String) fragment.screenNames.get(Math.abs((fragment.pageCount - 1) - fragment.screenNames.size() - position));
                } catch (IndexOutOfBoundsException e) {
                    // On an out-of-range index the trace is printed and initialScreenName stays
                    // TODAY, which is what gets reported.
                    e.printStackTrace();
                }
            }
            menuPositionSetter.setMenuPosition(fragment.initialScreenName, fragment.initialScreenPosition);
            fragment.nextButton.setVisibility(View.VISIBLE);
        }
        if (position == 0) {
            fragment.prevButton.setVisibility(View.GONE);
        } else {
            fragment.prevButton.setVisibility(View.VISIBLE);
        }
    }
}
