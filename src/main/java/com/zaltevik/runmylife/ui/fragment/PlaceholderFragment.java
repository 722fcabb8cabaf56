/*
 * Hosts a ViewPager of task pages counted from the days since the first task history date. On top
 * of those come the screens listed in screenNames and an all-tasks page. onActivityCreated reads
 * the start screen from the arguments built by newInstance, works out pageCount, and builds a
 * SectionsPagerAdapter from the same figures. It then selects the page to show first. The arrow
 * buttons step the pager, MenuPageChangeListener gets page changes through this fragment, and the
 * host activity must implement MenuPositionSetter.
 */
package com.zaltevik.runmylife.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.adapter.SectionsPagerAdapter;
import com.zaltevik.runmylife.service.TaskHistoryServiceImpl;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import util.ErrorMessages;

import java.util.ArrayList;

import app.callbacks.MenuPageChangeListener;
import app.callbacks.MenuPositionSetter;

public class PlaceholderFragment extends Fragment {

    public FragmentActivity activity;
    public View rootView;

    /**
     * Optional screens in page order. It is filled only with premium, where TODAY is always first.
     */
    public final ArrayList screenNames = new ArrayList();
    public int pageCount;
    public int daysSinceFirst;
    public ImageView nextButton;
    public ImageView prevButton;
    public String initialScreenName = "TODAY";
    /**
     * -1 means no fixed position, so the screen is looked up by initialScreenName.
     */
    public int initialScreenPosition = -1;

    public final UtilDateService dateService = new UtilDateService();
    public final TaskHistoryServiceImpl taskHistoryService = new TaskHistoryServiceImpl();

    public boolean premium = false;
    public boolean freePremium = false;
    public MenuPositionSetter callbacks;

    public SectionsPagerAdapter pagerAdapter;

    public static PlaceholderFragment newInstance(String initialScreenName, int initialScreenPosition) {
        final Bundle args = new Bundle();
        final PlaceholderFragment fragment = new PlaceholderFragment();
        args.putString("screen_name", initialScreenName);
        args.putInt("screen_position", initialScreenPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set up the initial screen name
        Bundle arguments = getArguments();
        // Without arguments the defaults TODAY and -1 stay.
        if (arguments != null) {
            initialScreenName = arguments.getString("screen_name");
            initialScreenPosition = arguments.getInt("screen_position");
        }

        rootView = getView();

        premium = UtilPreferenceService.hasPremiumFeatures(activity);
        freePremium = UtilPreferenceService.hasFreePremiumFeatures(activity);

        String now = dateService.getCurrentDate();
        // Get the first date so a correct figure can be worked out
        final String firstDate = taskHistoryService.getFirstDate(activity);

        // Work out how many days back from the current date we have records
        if (firstDate == null) {
            daysSinceFirst = 0;
        } else {
            // Days from the first history date to today, or 0 when there is no history.
            daysSinceFirst = dateService.daysDiff(firstDate, now);
        }

        // Add an extra page for the start screen and one for "all tasks"
        pageCount = daysSinceFirst + 2;

        // If premium then add the current view pages
        if (premium) {
            // TODAY is added without a pageCount increment and uses one of the two pages already
            // counted. With premium, pageCount is therefore daysSinceFirst + screenNames.size() +
            // 1. For 5 days with all four options on, screenNames holds 5 names and pageCount is
            // 11.
            screenNames.add("TODAY");
            // Each optional screen defaults to shown when its preference has never been set.
            if (UtilPreferenceService.getBooleanDefaultPreferences(activity, "prefs_screen_tomorrow", true)) {
                pageCount++;
                screenNames.add("TOMORROW");
            }

            if (UtilPreferenceService.getBooleanDefaultPreferences(activity, "prefs_screen_this_week", true)) {
                pageCount++;
                screenNames.add("THIS_WEEK");
            }

            if (UtilPreferenceService.getBooleanDefaultPreferences(activity, "prefs_screen_this_month", true)) {
                pageCount++;
                screenNames.add("THIS_MONTH");
            }

            if (UtilPreferenceService.getBooleanDefaultPreferences(activity, "prefs_screen_next_month", true)) {
                pageCount++;
                screenNames.add("NEXT_MONTH");
            }
        }

        nextButton = rootView.findViewById(R.id.btn_next);
        prevButton = rootView.findViewById(R.id.btn_prev);

        // Create the adapter that returns a fragment for each page.
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(),
                daysSinceFirst, screenNames, premium, freePremium);

        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = rootView.findViewById(R.id.pager);
        // Sets a 2dp gap between pages, converted to whole pixels for this screen's density.
        viewPager.setPageMargin(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics())));
        viewPager.setPageMarginDrawable(R.color.light_grey);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);

        // Add the page listener to the viewpager
        viewPager.addOnPageChangeListener(new MenuPageChangeListener(this));
        // The arrows move one page back or forward
        nextButton.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1));
        // ViewPager clamps out-of-range indexes, so the arrows stop at the first and last pages.
        prevButton.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1));

        if (initialScreenName.equals("ALL_TASKS")) {
            // ALL_TASKS is always the last page.
            viewPager.setCurrentItem(pageCount - 1);
        } else if (premium && (screenNames.size() > 0)) {
            /** Select the initial screen **/
            int initialScreenIndex = -1;

            // If the initial screen position is -1 then look for the screen
            if (initialScreenPosition == -1) {
                for (int i = 0; i < screenNames.size(); i++) {
                    if (initialScreenName.equals(screenNames.get(i))) {
                        // Named screens come after the day pages, so a screen's index is its place
                        // in screenNames plus daysSinceFirst. With 5 days, TOMORROW at place 1 is
                        // page 6.
                        initialScreenIndex = i + daysSinceFirst;
                        break;
                    }
                }
            } else {
                // A given position is used as it is, without being checked against screenNames.
                initialScreenIndex = initialScreenPosition;
            }

            if (initialScreenIndex == -1) {
                // An unknown name falls back to pageCount - 2, the same rule used below.
                viewPager.setCurrentItem(pageCount - 2);
            } else {
                viewPager.setCurrentItem(initialScreenIndex);
            }
        } else {
            // Without premium, pageCount - 2 equals daysSinceFirst, the page just before the last.
            viewPager.setCurrentItem(pageCount - 2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbacks = (MenuPositionSetter) context;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the context, so a host that lacks MenuPositionSetter
            // fails at attach time.
            throw new ClassCastException(ErrorMessages.format(context, " must implement Callbacks"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // With no container, no view is made, and getView later returns null.
            return null;
        }
        return inflater.inflate(R.layout.fragment_view_pager, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the fragment's reference to the adapter; the ViewPager keeps the one set on it.
        pagerAdapter = null;
    }
}
