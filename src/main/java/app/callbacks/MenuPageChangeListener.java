package app.callbacks;

import androidx.viewpager.widget.ViewPager;

import com.zaltevik.runmylife.ui.fragment.PlaceholderFragment;

public final class MenuPageChangeListener implements ViewPager.OnPageChangeListener {
    public final PlaceholderFragment fragment;

    public MenuPageChangeListener(PlaceholderFragment placeholderFragment) {
        this.fragment = placeholderFragment;
    }

    @Override
    public final void onPageScrolled(int position, float f, int i) {
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    /**
     * Handles page index i. The last page (pageCount - 1) lists all tasks with days -1 and hides
     * the next arrow. Every other page shows it. The previous arrow is hidden only on page 0.
     */
    @Override
    public final void onPageSelected(int i) {
        PlaceholderFragment placeholderFragment = this.fragment;
        if (i == placeholderFragment.pageCount - 1) {
            placeholderFragment.initialScreenPosition = -1;
            placeholderFragment.callbacks.setMenuPosition("ALL_TASKS", -1);
            placeholderFragment.nextButton.setVisibility(8);
        } else {
            MenuPositionSetter menuPositionSetter = placeholderFragment.callbacks;
            placeholderFragment.initialScreenName = "TODAY";
            int dayPageCount = placeholderFragment.daysSinceFirst;
            if (i <= dayPageCount) {
                // Pages below dayPageCount use their index as the day count. The page at
                // dayPageCount itself gets -1.
                if (i < dayPageCount) {
                    placeholderFragment.initialScreenPosition = i;
                } else {
                    placeholderFragment.initialScreenPosition = -1;
                }
                placeholderFragment.initialScreenName = "TODAY";
            } else if (i == placeholderFragment.pageCount - 1) {
                placeholderFragment.initialScreenPosition = -1;
                placeholderFragment.initialScreenName = "ALL_TASKS";
            } else {
                placeholderFragment.initialScreenPosition = -1;
                // With pageCount 10, three choices and page 7 the index is |9 - 3 - 7| = 1. An
                // index out of range is only printed, leaving menuChoice as TODAY and days as -1.
                try {
                    // Pages past the day pages show one of the menu choices
                    placeholderFragment.initialScreenName = (String) placeholderFragment.screenNames.get(Math.abs((placeholderFragment.pageCount - 1) - placeholderFragment.screenNames.size() - i));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            menuPositionSetter.setMenuPosition(placeholderFragment.initialScreenName, placeholderFragment.initialScreenPosition);
            placeholderFragment.nextButton.setVisibility(0);
        }
        if (i == 0) {
            placeholderFragment.prevButton.setVisibility(8);
        } else {
            placeholderFragment.prevButton.setVisibility(0);
        }
    }
}
