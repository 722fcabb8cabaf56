package app.callbacks;

import com.zaltevik.runmylife.ui.fragment.PlaceholderFragment;

public final class MenuPageChangeListener implements x1.e_2 {
    public final PlaceholderFragment fragment;

    public MenuPageChangeListener(PlaceholderFragment placeholderFragment) {
        this.fragment = placeholderFragment;
    }

    @Override
    public final void c(float f, int i) {
    }

    @Override
    public final void a(int i) {
    }

    /**
     * Handles page index i. The last page (pageCount - 1) lists all tasks with days -1 and hides
     * the next arrow. Every other page shows it. The previous arrow is hidden only on page 0.
     */
    @Override
    public final void b(int i) {
        PlaceholderFragment placeholderFragment = this.fragment;
        if (i == placeholderFragment.pageCount - 1) {
            placeholderFragment.days = -1;
            placeholderFragment.menuPositionSetter.setMenuPosition("ALL_TASKS", -1);
            placeholderFragment.nextArrow.setVisibility(8);
        } else {
            MenuPositionSetter menuPositionSetter = placeholderFragment.menuPositionSetter;
            placeholderFragment.menuChoice = "TODAY";
            int dayPageCount = placeholderFragment.dayPageCount;
            if (i <= dayPageCount) {
                // Pages below dayPageCount use their index as the day count. The page at
                // dayPageCount itself gets -1.
                if (i < dayPageCount) {
                    placeholderFragment.days = i;
                } else {
                    placeholderFragment.days = -1;
                }
                placeholderFragment.menuChoice = "TODAY";
            } else if (i == placeholderFragment.pageCount - 1) {
                placeholderFragment.days = -1;
                placeholderFragment.menuChoice = "ALL_TASKS";
            } else {
                placeholderFragment.days = -1;
                // With pageCount 10, three choices and page 7 the index is |9 - 3 - 7| = 1. An
                // index out of range is only printed, leaving menuChoice as TODAY and days as -1.
                try {
                    // Pages past the day pages show one of the menu choices
                    placeholderFragment.menuChoice = placeholderFragment.menuChoices.get(Math.abs((placeholderFragment.pageCount - 1) - placeholderFragment.menuChoices.size() - i));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            menuPositionSetter.setMenuPosition(placeholderFragment.menuChoice, placeholderFragment.days);
            placeholderFragment.nextArrow.setVisibility(0);
        }
        if (i == 0) {
            placeholderFragment.previousArrow.setVisibility(8);
        } else {
            placeholderFragment.previousArrow.setVisibility(0);
        }
    }
}
