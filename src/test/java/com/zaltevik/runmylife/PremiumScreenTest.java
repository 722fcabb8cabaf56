/*
 * Robolectric tests that start the main screen through Launcher and drive its drawer, toolbar
 * menus, billing callback and task context menu, then check the outcome through the flags
 * UtilPreferenceService reads and the intents the shadow activity records. Helpers find views by
 * visible label and pick drawer items by id. Each test first seeds what it needs, such as a
 * resolvable mail app, a usage count or a task due today, then launches the screen and acts on it.
 * The purchase test launches a second main screen to see what a paid start shows.
 */
package com.zaltevik.runmylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.google.android.material.navigation.NavigationView;
import com.zaltevik.runmylife.data.Task;
import com.zaltevik.runmylife.ui.fragment.TodayTaskListFragment;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;

import app.callbacks.PremiumFragment;
import app.taskui.TabPagerAdapter;

/**
 * The premium pages, ads, exit prompt and sharing, driven from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumScreenTest {
    /**
     * The Robolectric application; preferences are read and written, and the shadow package
     * manager is set up, through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search for the first TextView whose text equals the given label exactly,
     * children taken in index order; returns null when nothing in the tree matches, so a caller
     * clicking the result fails with an exception.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the loop condition means a leaf view that is not a matching
        // TextView skips the loop and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs the drawer menu action for the id without opening the drawer, then settles so the
     * resulting fragments and started intents are in place before the caller asserts.
     */
    private static void choose(FragmentActivity activity, int navId) throws Exception {
        ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(navId, 0);
        Launcher.settle();
    }

    /**
     * The free and premium tiers are pages 0 and 1 of the pager; buying, watching an ad and
     * sending a suggestion are each clicked in turn and checked separately.
     */
    @Test
    public void moreFeaturesShowsTheTiersBuyStaysUnpaidWatchAdOptsInAndEmailIsSent() throws Exception {
        // The address is read from resources so the same value is used both for the registered
        // intent and for the recipient check.
        String address = context.getString(R.string.email_address);
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Send";
        // Registers a resolvable activity for the exact mailto intent, so the package manager
        // reports an app that can handle it when the suggestion is sent.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)), mailApp);
        FragmentActivity activity = (FragmentActivity) Launcher.launch();
        choose(activity, R.id.more_features);

        ViewPager pager = activity.findViewById(R.id.viewpager_id);
        TabPagerAdapter tiers = (TabPagerAdapter) pager.getAdapter();
        assertEquals(context.getString(R.string.free_tier_heading), tiers.getPageTitle(0));
        assertEquals(context.getString(R.string.premium_tier_heading), tiers.getPageTitle(1));
        // The adapter's fragments list is read directly; their views exist only because choose has
        // already settled the page.
        View free = ((Fragment) tiers.fragments.get(0)).getView();
        View premium = ((Fragment) tiers.fragments.get(1)).getView();

        // billing is unavailable: buying launches nothing and the user stays unpaid
        premium.findViewById(R.id.payment_button).performClick();
        // getNextStartedActivity returns null when no activity was started, which is how the test
        // sees that the purchase flow did not open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(UtilPreferenceService.hasPremiumFeatures(context));

        // The buttons on the free page are found by label rather than id.
        withText(free, context.getString(R.string.watch_ad)).performClick();
        assertTrue(UtilPreferenceService.hasFreePremiumFeatures(context));

        withText(free, context.getString(R.string.send_suggestions)).performClick();
        // The started intent carries the email intent in EXTRA_INTENT, as a chooser does, so the
        // test unwraps it before checking action, recipient and subject.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(address, email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(context.getString(R.string.email_subject_suggestion), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void countedLaunchesPromptAnUnpaidUserOnExitAndRecommendShares() throws Exception {
        // Launch counts one more use, taking the stored 29 to the 30 at which the exit prompt is
        // expected.
        UtilPreferenceService.setIntegerPreference(context, "app_usage_count", 29);
        FragmentActivity activity = (FragmentActivity) Launcher.launch();

        choose(activity, R.id.nav_recommend);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text only has to contain the deep link; the rest of the message is not
        // checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(context.getString(R.string.invitation_deep_link)));

        // the 30th launch: back shows the premium prompt instead of leaving
        activity.onBackPressed();
        // Idling the main looper lets the dialog fragment commit, so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        PremiumFragment prompt = (PremiumFragment) activity.getSupportFragmentManager().findFragmentByTag("exitFragment");
        Dialog dialog = prompt.getDialog();
        assertTrue(dialog.isShowing());
        // The prompt holds the activity open; only a back press on the dialog itself finishes it.
        assertFalse(activity.isFinishing());
        dialog.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPaidPurchaseUnlocksThePaidScreensAndSettings() throws Exception {
        // The unpaid start is checked first so the later enabled item shows a change, not a
        // default.
        MainActivity activity = (MainActivity) Launcher.launch();
        Menu options = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertFalse(options.findItem(R.id.action_edit_master_list).isEnabled());

        // test code alone stands in for a store that accepts the purchase
        activity.billingClient = new BillingClient() {
            // Calls the listener synchronously on the calling thread, so whatever
            // onPurchasesUpdated does after acknowledging has already run when it returns.
            @Override
            public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
                listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(0).build());
            }
        };
        // The purchase is marked not yet acknowledged, so the activity's acknowledgement path runs
        // through the client above.
        Purchase purchase = new Purchase("{\"purchaseState\":1,\"acknowledged\":false,\"purchaseToken\":\"token\",\"productId\":\"premium_features\"}", "");
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        // The activity finishes and starts a fresh MainActivity, which is how the unlocked layout
        // is applied.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UtilPreferenceService.hasPremiumFeatures(context));
        assertTrue(UtilPreferenceService.hasMultiSelectFeatures(context));

        // A second launch reads the stored flags: no banner view, the tomorrow screen shown and
        // the upsell item hidden.
        MainActivity paid = (MainActivity) Launcher.launch();
        assertNull(paid.findViewById(R.id.adView));
        Menu drawer = ((NavigationView) paid.findViewById(R.id.left_drawer)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_tomorrow).isVisible());
        assertFalse(drawer.findItem(R.id.more_features).isVisible());
        options = ((Toolbar) paid.findViewById(R.id.toolbar)).getMenu();
        assertTrue(options.findItem(R.id.action_edit_master_list).isEnabled());
    }

    @Test
    public void theBannerAndInterstitialGoThroughTheAdsStandIn() throws Exception {
        TaskServiceImpl tasks = new TaskServiceImpl();
        String today = new UtilDateService().getCurrentDate();
        // insertTask returns the new row id, used below to find the task's row on today's list.
        int id = tasks.insertTask(context, new Task(null, "Walk", today, today, "Never", 1, "D", "", "S", 1, 0, 0, 0, null, null, "", "", null, null));
        MainActivity activity = (MainActivity) Launcher.launch();
        // With no ad shown yet the banner request is built and visible while no interstitial has
        // loaded.
        assertNotNull(activity.adRequest);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertNull(activity.interstitialAd);

        ViewPager pager = activity.findViewById(R.id.pager);
        // instantiateItem hands back the fragment already attached for the current page, so its
        // tasks list is the one on screen.
        TodayTaskListFragment page = (TodayTaskListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        int position = 0;
        // Scans for the row holding the new task; rows with a null id are skipped first so the
        // comparison never unboxes null, and if no row matches, get eventually throws past the
        // end.
        while (((Task) page.tasks.get(position)).getId() == null || ((Task) page.tasks.get(position)).getId() != id) {
            position++;
        }
        // A final copy of the position for the anonymous menu item.
        int row = position;
        // no ad shown yet: the completion asks for an interstitial and restarts the count
        page.onContextItemSelected(new RoboMenuItem(R.id.action_complete_today) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The fragment takes the row from the menu info's position; the target view is
                // null and the id 0.
                return new AdapterView.AdapterContextMenuInfo(null, row, 0);
            }
        });
        assertEquals(today, tasks.getTask(context, id).getLastDateSaving());
        // A default of -1 tells an absent counter apart from one reset to 0.
        assertEquals(0, UtilPreferenceService.getIntegerPreferences(context, "completed_tasks_count", -1));
    }
}
