/*
 * Runs the app's main screen. It picks a layout by paid status, then builds either a navigation
 * drawer with a right-hand category filter drawer or, on landscape tablets, a toolbar menu plus a
 * list menu, and swaps task list fragments into a shared container. The screen name kept in
 * MainActivityViewModel is the shared state: it decides which fragment setMenuPosition and
 * showPlaceholder show, which menu entry is checked, and how back presses and menu preparation
 * behave. For users who have not paid, it loads banner and interstitial ads and offers an in-app
 * purchase through a BillingClient whose results come back to onPurchasesUpdated. A null
 * drawerLayout marks the list-menu layout, so most drawer methods check it first.
 */
package com.zaltevik.runmylife;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.zaltevik.runmylife.service.TaskServiceImpl;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.zaltevik.runmylife.data.Category;
import com.zaltevik.runmylife.provider.WidgetProvider;
import com.zaltevik.runmylife.service.BackupService;
import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.service.StartupService;
import com.zaltevik.runmylife.service.UpdateCategoryCountsAndUsageService;
import com.zaltevik.runmylife.ui.fragment.FeatureFragment;
import com.zaltevik.runmylife.ui.fragment.FilterFragment;
import com.zaltevik.runmylife.ui.fragment.MasterTaskFragment;
import com.zaltevik.runmylife.ui.fragment.PlaceholderFragment;
import com.zaltevik.runmylife.ui.viewmodel.MainActivityViewModel;
import com.zaltevik.runmylife.util.UtilDateService;
import com.zaltevik.runmylife.util.UtilPreferenceService;
import com.zaltevik.runmylife.util.UtilStaticService;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.listeners.AdInitListener;
import app.listeners.AdLoadCallback;
import app.listeners.DialogCancelListener;
import app.listeners.DialogClickListener;
import app.listeners.DrawerToggleListener;
import app.listeners.ItemClickListener;
import app.listeners.MainMenuListener;

import links.DeepLinkListener;

import app.taskui.MenuAdapter;
import app.taskui.TabPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.callbacks.AppExitCallback;
import app.callbacks.FragmentInteractionListener;
import app.callbacks.HistoryCallbacks;
import app.callbacks.MenuPositionSetter;
import app.callbacks.NavigationHost;
import app.callbacks.PremiumFragment;
import app.callbacks.TabletAware;
import app.callbacks.TaskListCallbacks;
import app.callbacks.TaskListHost;
import app.callbacks.TaskListRefresher;
import app.callbacks.TaskListUpdater;

import org.json.JSONObject;


import billing.BillingResultListener;

/**
 * Implements the callback interfaces that fragments, dialogs and listeners call back into, plus
 * the billing PurchasesUpdatedListener. The unchecked suppression covers the raw ArrayList values
 * taken in resetCategoryId and showPremiumFeatures.
 */
@SuppressWarnings("unchecked")
public class MainActivity extends AppCompatActivity
                          implements PurchasesUpdatedListener, NavigationView.OnNavigationItemSelectedListener,
                                     TaskListHost, TaskListCallbacks, HistoryCallbacks, TaskListRefresher,
                                     MenuPositionSetter, NavigationHost, FragmentInteractionListener, TabletAware,
                                     TaskListUpdater, AppExitCallback {
	/**
	 * Both self references are assigned only in onCreate, so they are null for anything that reads
	 * them before onCreate runs.
	 */
	public MainActivity activity;
	public MainActivity thisActivity;
	/**
	 * showInterstitialAd shows this only when both it and adRequest are non-null.
	 */
	public InterstitialAd interstitialAd;
	public MainActivityViewModel viewModel;
	public MenuAdapter menuAdapter;
	public DrawerLayout drawerLayout;
	public NavigationView navigationView;
	public DrawerToggleListener drawerToggleListener;
	public final TaskServiceImpl taskService;
	public final CategoryServiceImpl categoryService;
	public ListView leftDrawerList;
	public View rightDrawerView;
	public View coordView;
	public Toolbar toolbar;
	public Toolbar actionBarToolbar;
	public PlaceholderFragment placeholderFragment;
	/**
	 * Filled by resetCategoryId with the tasks picked in an action mode; onFragmentInteraction
	 * moves them to a category and then clears the list.
	 */
	public ArrayList<com.zaltevik.runmylife.data.Task> selectedTasks;
	public ActionMode actionMode;
	public AdView adView;
	/**
	 * Both the interstitial load in onCreate and showInterstitialAd skip their work while this is
	 * null.
	 */
	public AdRequest adRequest;
	public BillingClient billingClient;
	/**
	 * paidFeatures launches a billing flow only when this holds a product; while it is null, a tap
	 * on the buy button does nothing.
	 */
	public ProductDetails productInfo;
	/**
	 * Labels for the tablet list menu. updateNavigationMenu rebuilds it, and setupLeftDrawer hands
	 * it to the MenuAdapter.
	 */
	public final ArrayList<String> menuItems;
	/**
	 * Cached copy of the prefs_category_filter preference, read in onResume. lockDrawers and
	 * unLockDrawers only touch the right drawer when it is true.
	 */
	public boolean categoryFilter;
	/**
	 * Stays true until StartupService has been started without an exception.
	 */
	public boolean startupPending;
	/**
	 * The intent that launched this instance, kept so onResume can start the same intent again
	 * after a theme change.
	 */
	public Intent launchIntent;
	/**
	 * Boxed, but every if statement unboxes it, so it must never be set to null; the constructor
	 * starts it at false.
	 */
	public Boolean billingReady;
	/**
	 * Set by leaveApp so that onBackPressed finishes the activity instead of showing the premium
	 * prompt.
	 */
	public boolean leaving;

	public MainActivity() {
		super();
		new UtilDateService();
		taskService = new TaskServiceImpl();
		categoryService = new CategoryServiceImpl();
		leftDrawerList = null;
		rightDrawerView = null;
		coordView = null;
		toolbar = null;
		placeholderFragment = null;
		selectedTasks = new ArrayList<com.zaltevik.runmylife.data.Task>();
		menuItems = new ArrayList<String>();
		categoryFilter = false;
		startupPending = true;
		launchIntent = null;
		billingReady = false;
		leaving = false;
	}

	/**
	 * The steps run in order: theme and colours are applied before super.onCreate and
	 * setContentView so that inflated views pick them up. Billing and the usage count come next,
	 * then the layout, toolbar and drawers, then ads and the first fragment.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		activity = this;
		thisActivity = this;
		launchIntent = getIntent();
		// ActivityManager.TaskDescription and setTaskDescription need API 21, so the theme and
		// recents colouring only happen on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				MyApplication.setupTheme(this.activity, -1);
				MyApplication.setupPrimaryColour(this.activity, -1);
				MyApplication.setupAccentColour(this.activity, -1);
				MyApplication.setupDarkColour(this.activity, -1);
				setTheme(MyApplication.themeId);
				// Removes the theme's own action bar so the layout's toolbar can be installed with
				// setSupportActionBar below.
				getTheme().applyStyle(R.style.NoActionBar, true);
				Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
				String label = getString(R.string.app_name);
				MyApplication.updateTaskDescriptionColour(this.activity);
				// Gives the recents entry the app label, the launcher icon and the current primary
				// colour.
				ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(label, icon, MyApplication.primaryColour);
				setTaskDescription(taskDesc);
			}
		}
		super.onCreate(savedInstanceState);
		// The view model comes from ViewModelProvider, so its screen state survives recreation
		// after configuration changes.
		viewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
		// This activity is the purchases listener. enablePendingPurchases lets pending purchases
		// reach onPurchasesUpdated, which skips them.
		billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
		// The connection is asynchronous; its setup result goes to BillingResultListener, not to
		// this method.
		billingClient.startConnection(new BillingResultListener(this));
		// This usage count is what onBackPressed uses to decide when to show the premium prompt on
		// exit.
		viewModel.incrementAppUsage();
		// Paid users get the layout without the ad container; only the ads layout has an adView to
		// look up.
		if (viewModel.getUserPaidPremiumFeatures()) {
			setContentView(R.layout.activity_main);
		} else {
			setContentView(R.layout.activity_main_with_ads);
			if (adView == null) {
				adView = findViewById(R.id.adView);
			}
		}
		// The runIt extra carries the current flag value, which is true here. If startService
		// throws, the error is logged and startupPending stays true.
		if (startupPending) {
            try {
	            Intent startupService = new Intent(activity, StartupService.class);
	            startupService.putExtra("runIt", startupPending);
	            startService(startupService);
	            startupPending = false;
            } catch (RuntimeException re) {
	            Log.e("MainActivity", "MainActivity", re);
            }
		}
		if (coordView == null) {
			coordView = findViewById(R.id.coord_view);
		}
		// The toolbar must be found before setupDrawer, because the drawer toggles are built
		// around it.
		if (toolbar == null) {
			toolbar = findViewById(R.id.toolbar);
		}
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		setupDrawer();
		// Ads are set up only for users who have not paid, and MobileAds.initialize is called only
		// while the view model reports ads as not yet initialised.
		if (!viewModel.getUserPaidPremiumFeatures()) {
			if (!viewModel.getAdsInitialised()) {
				MobileAds.initialize(this, new AdInitListener(this, 0));
			}
			if (!viewModel.getAdsInitialised() || adRequest == null) {
				if (!viewModel.getAdsInitialised()) {
					MobileAds.initialize(this, new AdInitListener(this, 0));
				}
			}
			if (adRequest != null) {
				System.out.println("================== inti interstitial ad");
				InterstitialAd.load(activity, getString(R.string.ad_interstitial_unit_id), adRequest, new AdLoadCallback(activity));
			}
		}
		// A null bundle means a fresh start: the filter fragment is placed in the right drawer,
		// the saved screen is reselected, and the task list is shown with animation. On recreation
		// the fragment manager restores those fragments itself, so only the title is put back from
		// the bundle.
		if (savedInstanceState == null) {
			rightDrawerView = findViewById(R.id.right_drawer);
			getSupportFragmentManager().beginTransaction().
					replace(R.id.right_drawer, new FilterFragment(), null).
					commit();
			setMenuPosition(viewModel.getScreenName(), viewModel.getScreenPosition());
			showPlaceholder(true);
		} else {
			if (actionBarToolbar == null) {
				setTitle(savedInstanceState.getCharSequence("ACTION_BAR_TITLE"));
			}
		}
		// Tablets always have the category filter preference switched on.
		if (viewModel.getTablet()) {
			UtilPreferenceService.setBooleanDefaultPreferences(activity, "prefs_category_filter", true);
		}
		// Passes the launch intent to Firebase Dynamic Links so that any link it carries is
		// resolved.
		firebaseDeepLinkHandler();
	}

	/**
	 * Opens NewTaskActivity with a task_id of -1, while editTask passes the real id of an existing
	 * task.
	 */
	@Override
	public void addTaskPage() {
		Intent intent = new Intent(activity, NewTaskActivity.class);
		intent.putExtra("task_id", -1);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
	}

	/**
	 * Click handler that forwards to the master task dialog only while it is attached under the
	 * tag that showMasterList uses.
	 */
	public void clearTasks(View view) {
		MasterTaskFragment masterTaskFragment = (MasterTaskFragment) getSupportFragmentManager().findFragmentByTag("master_task_Fragment");
		if (masterTaskFragment != null) {
			masterTaskFragment.clearTasks();
		}
	}

	@Override
	public void editTask(Context context, Integer taskId) {
		Intent intent = new Intent(context, NewTaskActivity.class);
		intent.putExtra("task_id", taskId);
		context.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
	}

	/**
	 * Separate DeepLinkListener instances receive the success and the failure result of the
	 * dynamic link lookup.
	 */
	public void firebaseDeepLinkHandler() {
		Task task = FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());
		task.addOnSuccessListener(this, new DeepLinkListener()).addOnFailureListener(this, new DeepLinkListener());
	}

	/**
	 * When the toolbar2 menu is in use (landscape tablets), menu_main is not inflated. Returns
	 * true either way so the options menu is still created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			if (actionBarToolbar == null) {
				getMenuInflater().inflate(R.menu.menu_main, menu);
			}
		} catch (NullPointerException npe) {
			Log.e("MainActivity", "MainActivity", npe);
		}
		return true;
	}

	/**
	 * Syncing after restore makes the toggle icon match whether the drawer came back open or
	 * closed.
	 */
	@Override
	public final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			if (drawerLayout != null) {
				drawerToggleListener.syncState();
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			if (drawerLayout != null) {
				drawerToggleListener.onConfigurationChanged(newConfig);
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	/**
	 * The drawer toggle gets the item first so the home button opens the left drawer; the
	 * remaining ids are matched only when the toggle does not consume it.
	 */
	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (drawerLayout != null) {
				// the drawer toggle handles the home button
				if (drawerToggleListener.onOptionsItemSelected(item)) {
					return true;
				}
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
		switch(item.getItemId()) {
			case R.id.action_calendar:
				return true;
			case R.id.action_edit_master_list:
				Intent intent = new Intent(this, EditMasterTaskListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.no_change);
				return true;
			case R.id.action_edit_categories:
				startActivity(new Intent(this, CategoriesActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.no_change);
				return true;
			// On phones only. With the category filter on, this toggles the right (END) drawer;
			// with it off, it shows a dialog whose two buttons go to the listed listeners. On
			// tablets the item is consumed with no effect.
			case R.id.action_filter:
				try {
					if (!viewModel.getTablet()) {
						if (viewModel.getCategoryFilter()) {
							if (drawerLayout != null) {
								if (drawerLayout.isDrawerOpen(Gravity.END)) {
									drawerLayout.closeDrawer(Gravity.END);
								} else {
									drawerLayout.openDrawer(Gravity.END);
								}
							}
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle(activity.getString(R.string.title_category_filter)).
									setMessage(R.string.category_filter_message).
									setPositiveButton(activity.getString(R.string.category_filter_positive), new DialogCancelListener(1)).
									setNegativeButton(activity.getString(R.string.category_filter_negative), new DialogClickListener(this, 0));
							builder.create().show();
						}
					}
				} catch (IllegalStateException ise) {
					Log.e("MainActivity", "MainActivity", ise);
				}
				return true;
			case R.id.action_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.no_change);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * On the drawer layout, search and filter are hidden while either drawer is open. The filter
	 * item is also hidden on portrait tablets and on the Premium Features screen, and the master
	 * list item is enabled only for paid users. On the list-menu layout, only that master list
	 * item in the toolbar2 menu is updated.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			if (drawerLayout != null) {
				// For example, with only the right filter drawer open, isDrawerOpen is true, so
				// both search and filter are hidden.
				final boolean isDrawerOpen = drawerLayout.isDrawerOpen(Gravity.START) || drawerLayout.isDrawerOpen(Gravity.END);
				if (menu.findItem(R.id.action_search) != null) {
					menu.findItem(R.id.action_search).setVisible(!isDrawerOpen);
				}
				MenuItem filterItem = menu.findItem(R.id.action_filter);
				try {
					menu.findItem(R.id.action_edit_master_list).setEnabled(viewModel.getUserPaidPremiumFeatures());
				} catch (NullPointerException npe) {
					Log.e("MainActivity", "MainActivity", npe);
				}
				if (filterItem != null) {
					if (!viewModel.getTabletPortrait() && !viewModel.getScreenName().equals("Premium Features")) {
						filterItem.setVisible(!isDrawerOpen);
					} else {
						filterItem.setVisible(false);
					}
				}
				// The filter icon is tinted only on the TODAY and ALL_TASKS screens on phones, and
				// only while a category filter is active. Otherwise the colour filter is cleared
				// so an earlier tint does not stay.
				if (!isDrawerOpen && (viewModel.getScreenName().equals("TODAY") || viewModel.getScreenName().equals("ALL_TASKS"))) {
					try {
						if (!viewModel.getTablet()) {
							if (categoryService.isFiltered(this, "category_selected", Category.CATEGORY_USE_MASTER_LIST_ONLY)) {
								if (menu.findItem(R.id.action_filter) != null) {
									menu.findItem(R.id.action_filter).getIcon().setColorFilter(
											ContextCompat.getColor(activity, R.color.filtered_icon_filtered), PorterDuff.Mode.SRC_ATOP);
								}
							} else {
								if (menu.findItem(R.id.action_filter) != null) {
									menu.findItem(R.id.action_filter).getIcon().setColorFilter(null);
								}
							}
						}
					} catch (NullPointerException npe) {
						Log.e("MainActivity", "MainActivity", npe);
					}
				}
			} else {
				Toolbar actionBarToolbar = findViewById(R.id.toolbar2);
				if (actionBarToolbar != null) {
					Menu actionBarMenu = actionBarToolbar.getMenu();
					try {
						actionBarMenu.findItem(R.id.action_edit_master_list).setEnabled(viewModel.getUserPaidPremiumFeatures());
					} catch (NullPointerException npe) {
						Log.e("MainActivity", "MainActivity", npe);
					}
				}
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Back first closes an open left drawer, then returns from ALL_TASKS to TODAY. Only after that
	 * does it leave. Paid users get the default back behaviour; free users either see the premium
	 * dialog or the activity finishes.
	 */
	@SuppressWarnings("RestrictedApi")
	@Override
	public void onBackPressed() {
		try {
			if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.closeDrawer(Gravity.START);
			} else if (viewModel.getScreenName().equals("ALL_TASKS")) {
				setMenuPosition("TODAY", -1);
				showPlaceholder(true);
			} else {
				if (!viewModel.getUserPaidPremiumFeatures()) {
					final int appUsage = viewModel.getAppUsageCount();
					// The dialog shows only when usage is above 20, below 1500 and a multiple of
					// 10, and leaveApp has not been called. A count of 30 shows it; 25, 20 or 1500
					// finish instead.
					if (!leaving && appUsage < 1500 && appUsage > 20 && (appUsage % 10 == 0))  {
						FragmentManager fm = getSupportFragmentManager();
						PremiumFragment premiumFragment = new PremiumFragment();
						premiumFragment.show(fm, "exitFragment");
					} else {
						finish();
					}
				} else {
					super.onBackPressed();
				}
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	/**
	 * Besides pausing the banner, each pause broadcasts the refresh action to WidgetProvider so
	 * home-screen widgets pick up changes made here.
	 */
	@Override
	public final void onPause() {
		if (adView != null) {
			adView.pause();
		}
		Intent widgetRefresh = new Intent(activity, WidgetProvider.class);
		widgetRefresh.setAction("com.zaltevik.runmylife.REFRESH_WIDGET");
		sendBroadcast(widgetRefresh);
		super.onPause();
	}

	/**
	 * Only the toolbar2 menu used on landscape tablets is searched; on other layouts toolbar2 is
	 * not found and nothing changes.
	 */
	@Override
	public void hideSearchView() {
		Toolbar actionBarToolbar = findViewById(R.id.toolbar2);
		if (actionBarToolbar != null) {
			Menu actionBarMenu = actionBarToolbar.getMenu();
			MenuItem searchItem = actionBarMenu.findItem(R.id.action_search);
			if (searchItem != null) {
				if (searchItem.isVisible()) {
					searchItem.setVisible(false);
				}
			}
		}
	}

	@Override
	public void hideSortTaskView() {
		Toolbar actionBarToolbar = findViewById(R.id.toolbar2);
		if (actionBarToolbar != null) {
			Menu actionBarMenu = actionBarToolbar.getMenu();
			MenuItem sortItem = actionBarMenu.findItem(R.id.action_sort_tasks);
			if (sortItem != null) {
				if (sortItem.isVisible()) {
					sortItem.setVisible(false);
				}
			}
		}
	}

	/**
	 * The view model already holds the restored screen, so the right drawer is shown for the task
	 * screens, hidden for Premium Features, and the menu selection is reapplied. Any other screen
	 * leaves the drawer as it was.
	 */
	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
			if (viewModel.getScreenName().equals("TODAY") ||
					viewModel.getScreenName().equals("ALL_TASKS")) {
				showRightDrawer();
			} else if (viewModel.getScreenName().equals("Premium Features")) {
				updateRightDrawer();
			}
			setMenuPosition(viewModel.getScreenName(), viewModel.getScreenPosition());
		} catch (IllegalArgumentException iae) {
			Log.e("MainActivity", "MainActivity", iae);
		}
	}

	/**
	 * Tablet settings and the category filter are reloaded first, because the drawer locking below
	 * and later menu code read them.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		viewModel.setTabletSettings();
		viewModel.loadCategoryFilter();
		try {
			if (drawerLayout != null) {
				// The filter preference only unlocks or locks the right drawer; it does not slide
				// it open or shut.
				categoryFilter = UtilPreferenceService.getBooleanDefaultPreferences(activity, "prefs_category_filter", false);
				if (categoryFilter) {
					openRightDrawer();
				} else {
					closeRightDrawer();
				}
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
		// Purchases are queried again on every resume once billing is ready, so a purchase made
		// elsewhere is noticed.
		if (billingReady) {
			queryPurchases();
		}
		if (!viewModel.getUserPaidPremiumFeatures()) {
			if (adView != null) {
				adView.resume();
			}
		}
		if (viewModel.getUserPaidPremiumFeatures()) {
			// A screen list changed in settings is applied once: the flag is cleared, the screens
			// are reloaded from preferences, and the list is redrawn.
			if (UtilPreferenceService.getBooleanPreferences(activity, "prefs_screen_list_changed", false)) {
				UtilPreferenceService.setBooleanPreferences(activity, "prefs_screen_list_changed", false);
				viewModel.loadScreenPreferences();
				showPlaceholder(true);
			}
		}
		// A null actionBarToolbar means setupToolbarMenu has not run, so the drawers are set up
		// again; otherwise only the menu entries are refreshed.
		if (actionBarToolbar == null) {
			setupDrawer();
		} else {
			updateNavigationMenu();
		}
		// The flag is cleared before restarting so the new instance does not restart again. The
		// restart uses the stored launch intent so the new theme is applied in onCreate.
		if (UtilPreferenceService.getBooleanPreferences(activity, "prefs_theme_changed", false)) {
			UtilPreferenceService.setBooleanPreferences(activity, "prefs_theme_changed", false);
			finish();
			startActivity(launchIntent);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		try {
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception exp) {
			Log.e("MainActivity", "MainActivity", exp);
		}
	}

	/**
	 * A null categoryId skips the move but still clears the selection and ends the action mode. It
	 * relies on resetCategoryId having stored a non-null action mode first.
	 */
	@Override
	public void onFragmentInteraction(Integer categoryId) {
		// move the selected tasks to the chosen category
		if (categoryId != null) {
			for (com.zaltevik.runmylife.data.Task task : selectedTasks) {
				// The old id is kept so the counts of the category that lost the task are
				// recalculated for each moved task.
				int oldCategoryId = task.getCategoryId();
				task.setCategoryId(categoryId);
				taskService.updateTask(activity, task, task.getId());
				UpdateCategoryCountsAndUsageService.startActionSingle(activity, oldCategoryId);
			}
			categoryService.resetFilters(activity);
		}
		selectedTasks.clear();
		actionMode.finish();
	}

	/**
	 * Sets leaving so the back handling below finishes the activity without the premium prompt.
	 */
	@Override
	public void leaveApp() {
		leaving = true;
		onBackPressed();
	}

	/**
	 * Each date screen sets its name, resets the position to -1, shows the filter drawer and
	 * replaces the list with animation. ALL_TASKS uses showAllTasks instead. Finished tasks and
	 * more apps open other screens but recheck the current menu entry. Premium Features hides the
	 * filter drawer and shows tabs. The left drawer is closed in every case.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.nav_today) {
			viewModel.setScreenName("TODAY");
			setMenuPosition(viewModel.getScreenName(), -1);
			showRightDrawer();
			showPlaceholder(true);
		} else if (id == R.id.nav_tomorrow) {
			viewModel.setScreenName("TOMORROW");
			setMenuPosition(viewModel.getScreenName(), -1);
			showRightDrawer();
			showPlaceholder(true);
		} else if (id == R.id.nav_this_week) {
			viewModel.setScreenName("THIS_WEEK");
			setMenuPosition(viewModel.getScreenName(), -1);
			showRightDrawer();
			showPlaceholder(true);
		} else if (id == R.id.nav_this_month) {
			viewModel.setScreenName("THIS_MONTH");
			setMenuPosition(viewModel.getScreenName(), -1);
			showRightDrawer();
			showPlaceholder(true);
		} else if (id == R.id.nav_next_month) {
			viewModel.setScreenName("NEXT_MONTH");
			setMenuPosition(viewModel.getScreenName(), -1);
			showRightDrawer();
			showPlaceholder(true);
		} else if (id == R.id.nav_all) {
			viewModel.setScreenName("ALL_TASKS");
			setMenuPosition(viewModel.getScreenName(), -1);
			showRightDrawer();
			showAllTasks();
		} else if (id == R.id.nav_finished) {
			Intent intent = new Intent(this, FinishedActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.no_change);
			setMenuPosition(viewModel.getScreenName(), -1);
		} else if (id == R.id.nav_more) {
			openMarketPage();
			setMenuPosition(viewModel.getScreenName(), -1);
		} else if (id == R.id.more_features) {
			viewModel.setScreenName("Premium Features");
			setMenuPosition(viewModel.getScreenName(), -1);
			updateRightDrawer();
			showPremiumFeatures();
		} else if (id == R.id.nav_recommend) {
			shareInvitation();
		}
		try {
			if (drawerLayout != null) {
				drawerLayout.closeDrawer(Gravity.START);
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
		return true;
	}

	@Override
	public boolean isTablet() {
		return viewModel.getTablet();
	}

	@Override
	public boolean isTabletLandscape() {
		return viewModel.getTabletLandscape();
	}

	/**
	 * The date extra is added only when a date is given, so a null date opens the calendar without
	 * one.
	 */
	public void openCalendar(String calendarDate) {
		Intent intent = new Intent(activity, CalendarActivity.class);
		if (calendarDate != null) {
			intent.putExtra("date", calendarDate);
		}
		startActivity(intent);
	}

	/**
	 * Stores the given list and action mode as they are, for onFragmentInteraction to use once a
	 * category is chosen.
	 */
	@Override
	public void resetCategoryId(ArrayList tasks, ActionMode toBeClosed) {
		selectedTasks = tasks;
		actionMode = toBeClosed;
	}

	public void selectTasks(View view) {
		MasterTaskFragment masterTaskFragment = (MasterTaskFragment) getSupportFragmentManager().findFragmentByTag("master_task_Fragment");
		if (masterTaskFragment != null) {
			masterTaskFragment.selectTasks();
		}
	}

	/**
	 * Records the screen name and maps it to a navigation item id; unknown names such as
	 * FINISHED_TASKS fall back to the TODAY item. screenName must be non-null, since a switch on
	 * null throws before the try block is reached.
	 */
	@Override
	public void setMenuPosition(String screenName, int screenPosition) {
		viewModel.setScreenName(screenName);
		switch (screenName) {
			case "ALL_TASKS":
				viewModel.setLastMenuChosen(R.id.nav_all);
				break;
			case "TODAY":
				viewModel.setLastMenuChosen(R.id.nav_today);
				break;
			case "TOMORROW":
				viewModel.setLastMenuChosen(R.id.nav_tomorrow);
				break;
			case "THIS_WEEK":
				viewModel.setLastMenuChosen(R.id.nav_this_week);
				break;
			case "THIS_MONTH":
				viewModel.setLastMenuChosen(R.id.nav_this_month);
				break;
			case "NEXT_MONTH":
				viewModel.setLastMenuChosen(R.id.nav_next_month);
				break;
			case "Premium Features":
				viewModel.setLastMenuChosen(R.id.more_features);
				break;
			default:
				viewModel.setLastMenuChosen(R.id.nav_today);
		}
		try {
			// On the drawer layout the mapped item is checked in the navigation view; on the
			// list-menu layout the adapter's selected label is set to the raw screen name and the
			// list is redrawn.
			if (drawerLayout != null) {
				if (navigationView != null) {
					navigationView.getMenu().findItem(viewModel.getLastMenuChosen()).setChecked(true);
				}
			} else {
				if (menuAdapter != null) {
					menuAdapter.selectedItem = screenName;
					menuAdapter.notifyDataSetChanged();
				}
			}
		} catch (IllegalStateException | NullPointerException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	/**
	 * A type of "all" or "feature" sets the screen name; any other value, or null, keeps the
	 * current one. In the navigation view only ALL_TASKS, Premium Features and TODAY change the
	 * checked item.
	 */
	@Override
	public void setNavDrawer(String type) {
		if (type != null) {
			if (type.equals("all")) {
				viewModel.setScreenName("ALL_TASKS");
			} else if (type.equals("feature")) {
				viewModel.setScreenName("Premium Features");
			}
		}
		if (viewModel.getTabletLandscape()) {
			if (menuAdapter != null) {
				menuAdapter.selectedItem = viewModel.getScreenName();
				menuAdapter.notifyDataSetChanged();
			}
		} else if (navigationView != null) {
			switch (viewModel.getScreenName()) {
				case "ALL_TASKS":
					navigationView.setCheckedItem(R.id.nav_all);
					break;
				case "Premium Features":
					navigationView.setCheckedItem(R.id.more_features);
					break;
				case "TODAY":
					navigationView.setCheckedItem(R.id.nav_today);
					break;
			}
		}
	}

	/**
	 * Landscape tablets keep the action bar title empty whatever title is passed; other layouts
	 * use the normal title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (viewModel.getTabletLandscape()) {
			androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(null);
			}
		} else {
			super.setTitle(title);
		}
	}

	/**
	 * The chooser is started only when some app resolves a plain-text ACTION_SEND, so it does not
	 * fail when no app can share.
	 */
	@Override
	public void shareTasks(String tasksText) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, tasksText);
			if (sendIntent.resolveActivity(getPackageManager()) != null) {
				startActivity(Intent.createChooser(sendIntent, this.getString(R.string.share_tasks)));
			}
		} catch (IllegalStateException | ActivityNotFoundException ie) {
			Log.e("MainActivity", "MainActivity", ie);
		}
	}

	/**
	 * The main extra is set to true when history is opened from this activity.
	 */
	@Override
	public void showHistory(Context context, Integer taskId) {
		Intent intent = new Intent(context, TaskHistoryListActivity.class);
		intent.putExtra("task_id", taskId);
		intent.putExtra("main", true);
		context.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
	}

	@Override
	public void showInterstitialAd() {
        System.out.println("Show an ad===========================================================");
        if (adRequest != null) {
            if (interstitialAd != null) {
                System.out.println(" Got here ===========================================================");
                interstitialAd.show(this);
            }
        }
	}

	public void showVideoAd() {
	}

	/**
	 * Stores the current local time, to the second, under last_ad_shown using the pattern
	 * yyyy-MM-dd'T'HH:mm:ss.
	 */
	public void updateLastShowDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String currentDate = dateFormat.format(Calendar.getInstance().getTime());
		UtilPreferenceService.setStringPreferences(activity, "last_ad_shown", currentDate);
	}

	/**
	 * Refreshes the current screen without the slide animation. ALL_TASKS has its own fragment
	 * setup, so it is rebuilt through showAllTasks.
	 */
	@Override
	public void updateTaskList() {
		if (viewModel.getScreenName().equals("ALL_TASKS")) {
			showAllTasks();
		} else {
			showPlaceholder(false);
		}
	}

	/**
	 * Only sets the opt-in preference for free premium features.
	 */
	public void watchAd(View view) {
		UtilPreferenceService.setOptInFreePremiumFeatures(activity, true);
	}

	/**
	 * Uses commit(), which throws IllegalStateException if called after the activity state has
	 * been saved, unlike the commitAllowingStateLoss used by showPlaceholder. The list container
	 * is shown and the premium tab container is hidden.
	 */
	public final void showAllTasks() {
		try {
			placeholderFragment = PlaceholderFragment.newInstance("ALL_TASKS", -1);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_right_super_slow,R.anim.no_change,0,0);
			transaction.replace(R.id.fragment_container, placeholderFragment, null);
			transaction.commit();
			findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
			findViewById(R.id.tab_container).setVisibility(View.GONE);
		} catch (IllegalArgumentException iae) {
			Log.e("MainActivity", "MainActivity", iae);
		}
	}

	/**
	 * The dialog is retained across configuration changes. Its tag is the one clearTasks and
	 * selectTasks look up.
	 */
	@Override
	public void showMasterList() {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();

			MasterTaskFragment masterTaskFragment = MasterTaskFragment.newInstance();
			masterTaskFragment.setRetainInstance(true);
			masterTaskFragment.show(fragmentManager, "master_task_Fragment");
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	/**
	 * Landscape tablets get the toolbar2 menu and the list menu, with no drawer. Other layouts get
	 * the navigation view and two toggles on the same toolbar, 0 for the left drawer and 1 for the
	 * right, both registered as drawer listeners and synced right away.
	 */
	public final void setupDrawer() {
		try {
			if (viewModel.getTabletLandscape()) {
				setTitle(null);
				setupToolbarMenu();
				updateNavigationMenu();
			} else {
				drawerLayout = findViewById(R.id.drawer_layout);
				if (drawerLayout != null) {
					navigationView = findViewById(R.id.left_drawer);
					if (navigationView != null) {
						updateNavigationMenu();
						navigationView.setNavigationItemSelectedListener(this);
					}
					drawerToggleListener = new DrawerToggleListener(this, this, drawerLayout, toolbar, 0);
					ActionBarDrawerToggle rightDrawerToggle =
							new DrawerToggleListener(this, this, drawerLayout, toolbar, 1);
					drawerLayout.addDrawerListener(drawerToggleListener);
					drawerToggleListener.syncState();
					drawerLayout.addDrawerListener(rightDrawerToggle);
					rightDrawerToggle.syncState();
				}
			}
		} catch (IllegalStateException | ClassCastException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	/**
	 * Builds the list menu only once, guarded by leftDrawerList being null; updateNavigationMenu
	 * fills menuItems before calling this.
	 */
	public final void setupLeftDrawer() {
		try {
			if (leftDrawerList == null) {
				leftDrawerList = findViewById(R.id.left_drawer2);
				menuAdapter = new MenuAdapter(activity, menuItems);
				if (leftDrawerList != null) {
					leftDrawerList.setAdapter(menuAdapter);
					leftDrawerList.setOnItemClickListener(new ItemClickListener(this, 0));
				}
			}
		} catch (IllegalStateException | NullPointerException | ClassCastException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	/**
	 * Hides the filter drawer for the Premium Features screen. On landscape tablets it is made
	 * INVISIBLE and keeps its space; elsewhere it is GONE, and on phones it is also locked closed
	 * so it cannot be swiped open.
	 */
	public final void updateRightDrawer() {
		try {
			if (rightDrawerView == null) {
				rightDrawerView = findViewById(R.id.right_drawer);
			}
			if (rightDrawerView != null) {
				if (viewModel.getTabletLandscape()) {
					rightDrawerView.setVisibility(View.INVISIBLE);
				} else {
					rightDrawerView.setVisibility(View.GONE);
					if (drawerLayout != null && activity != null && !viewModel.getTabletPortrait()) {
						drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerView);
					}
				}
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	/**
	 * Counterpart of updateRightDrawer: it makes the filter drawer visible again and, on phones,
	 * unlocks it for swiping.
	 */
	public final void showRightDrawer() {
		try {
			if (rightDrawerView == null) {
				rightDrawerView = findViewById(R.id.right_drawer);
			}
			if (rightDrawerView != null) {
				rightDrawerView.setVisibility(View.VISIBLE);
				if (drawerLayout != null && !viewModel.getTablet()) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightDrawerView);
				}
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	/**
	 * Only unlocks the right drawer for swiping. It needs drawerLayout to be non-null, which
	 * onResume and unLockDrawers check before calling.
	 */
	public final void openRightDrawer() {
		if (rightDrawerView != null && !viewModel.getTablet()) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightDrawerView);
		}
	}

	/**
	 * Locks the right drawer closed on phones; on tablets and without a drawer layout it does
	 * nothing.
	 */
	public final void closeRightDrawer() {
		try {
			if (rightDrawerView != null && !viewModel.getTablet()) {
				if (drawerLayout != null) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerView);
				}
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	/**
	 * Locks the left navigation drawer closed, and the right drawer too when the category filter
	 * is on. It is skipped on landscape tablets, which have no drawer.
	 */
	@Override
	public void lockDrawers() {
		try {
			if (drawerLayout != null && !viewModel.getTabletLandscape()) {
				if (navigationView != null) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navigationView);
				}
				if (categoryFilter) {
					closeRightDrawer();
				}
			}
		} catch (IllegalStateException | ClassCastException | NullPointerException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	@Override
	public void unLockDrawers() {
		try {
			if (drawerLayout != null && !viewModel.getTabletLandscape()) {
				if (navigationView != null) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, navigationView);
				}
				if (categoryFilter) {
					openRightDrawer();
				}
			}
		} catch (ClassCastException | IllegalStateException | NullPointerException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	/**
	 * Shows or hides the optional screens in the navigation view from the view model flags. On
	 * tablets it then rebuilds the label list for the list menu.
	 */
	public final void updateNavigationMenu() {
		try {
			if (drawerLayout != null) {
				if (navigationView != null) {
					Menu menu = navigationView.getMenu();
					menu.findItem(R.id.nav_finished).setVisible(viewModel.getFinishedScreenOn());
					menu.findItem(R.id.nav_tomorrow).setVisible(viewModel.getTomorrowScreenOn());
					menu.findItem(R.id.nav_this_week).setVisible(viewModel.getThisWeekScreenOn());
					menu.findItem(R.id.nav_this_month).setVisible(viewModel.getThisMonthScreenOn());
					menu.findItem(R.id.nav_next_month).setVisible(viewModel.getNextMonthScreenOn());
					menu.findItem(R.id.more_features).setVisible(viewModel.getPaidScreen());
				}
			}
			if (viewModel.getTablet()) {
				try {
					// For a free user this yields TODAY, ALL_TASKS, FINISHED_TASKS (its preference
					// is forced on), More Apps, Recommend Run My Life and Premium Features, 6
					// labels. A paid user with every screen preference at its default of true gets
					// 9 labels and no Premium Features.
					menuItems.clear();
					menuItems.add("TODAY");
					if (!viewModel.getUserPaidPremiumFeatures()) {
						UtilPreferenceService.setBooleanDefaultPreferences(activity, "prefs_screen_finished", true);
					} else {
						if (UtilPreferenceService.getBooleanDefaultPreferences(this, "prefs_screen_tomorrow", true)) {
							menuItems.add("TOMORROW");
						}
						if (UtilPreferenceService.getBooleanDefaultPreferences(this, "prefs_screen_this_week", true)) {
							menuItems.add("THIS_WEEK");
						}
						if (UtilPreferenceService.getBooleanDefaultPreferences(this, "prefs_screen_this_month", true)) {
							menuItems.add("THIS_MONTH");
						}
						if (UtilPreferenceService.getBooleanDefaultPreferences(this, "prefs_screen_next_month", true)) {
							menuItems.add("NEXT_MONTH");
						}
					}
					menuItems.add("ALL_TASKS");
					if (UtilPreferenceService.getBooleanDefaultPreferences(this, "prefs_screen_finished", true)) {
						menuItems.add("FINISHED_TASKS");
					}
					menuItems.add("More Apps");
					menuItems.add("Recommend Run My Life");
					if (!viewModel.getUserPaidPremiumFeatures()) {
						menuItems.add("Premium Features");
					}
					setupLeftDrawer();
				} catch (IllegalStateException | NullPointerException ise) {
					Log.e("MainActivity", "MainActivity", ise);
				}
			}
		} catch (IllegalStateException | NullPointerException npe) {
			Log.e("MainActivity", "MainActivity", npe);
		}
	}

	/**
	 * The presence of action_edit_categories shows whether the landscape menu is already inflated,
	 * so repeated calls do not inflate it twice or add a second listener.
	 */
	public final void setupToolbarMenu() {
		actionBarToolbar = findViewById(R.id.toolbar2);
		if (actionBarToolbar != null) {
			actionBarToolbar.setVisibility(View.VISIBLE);
			Menu toolbarMenu = actionBarToolbar.getMenu();
			MenuItem item = toolbarMenu.findItem(R.id.action_edit_categories);
			if (item == null) {
				actionBarToolbar.inflateMenu(R.menu.menu_main_land);
				actionBarToolbar.setOnMenuItemClickListener(new MainMenuListener(this));
			}
		}
	}

	/**
	 * Does nothing until billing is ready and product details are loaded. It starts a flow for the
	 * single stored product, and the outcome arrives in onPurchasesUpdated.
	 */
	public void paidFeatures(View view) {
		if (billingReady) {
			ProductDetails productDetails = this.productInfo;
			if (productDetails != null) {
				billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(Arrays.asList(
						BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build())).build());
			}
		}
	}

	/**
	 * Queries one-time in-app products; the results go to a MainMenuListener.
	 */
	public final void queryPurchases() {
		if (billingReady) {
			billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, new MainMenuListener(this));
		}
	}

	/**
	 * Results are used only when the code is OK and the list is non-null. Each non-pending
	 * purchase marks the user as paid, goes to handlePurchase, then restarts this activity with
	 * FLAG_ACTIVITY_CLEAR_TOP so onCreate picks the layout without ads.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {
		if ((responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) && (purchases != null)) {
			for (Purchase purchase : purchases) {
				// a pending purchase is not paid yet
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
					continue;
				}
				viewModel.setUserPaidPremiumFeatures(true);
				handlePurchase(purchase);
				final Intent intent = thisActivity.getIntent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				thisActivity.finish();
				startActivity(intent);
			}
		}
	}

	/**
	 * A purchase not yet acknowledged is sent to acknowledgePurchase with a MainMenuListener for
	 * the reply. An acknowledged one enables paid features only if the view model does not already
	 * record payment, so repeated calls do not run enablePaidFeatures again.
	 */
	public final void handlePurchase(Purchase acknowledgePurchase) {
		// only a completed purchase is acknowledged; a pending one waits
		final int purchaseState = acknowledgePurchase.getPurchaseState();
		if (purchaseState == 1) {
			if (!acknowledgePurchase.isAcknowledged()) {
				billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(acknowledgePurchase.getPurchaseToken()).build(), new MainMenuListener(this));
			} else {
				if (!viewModel.getUserPaidPremiumFeatures()) {
					viewModel.setUserPaidPremiumFeatures(true);
					enablePaidFeatures(true);
				}
			}
		}
	}

	/**
	 * With fromStartUp true, the banner is hidden and removed from its container. The Premium
	 * Features screen is swapped for TODAY, StartupService is started again, and a one-time backup
	 * runs when it has not run yet and storage permission is granted. The master list and
	 * multi-select preferences are then turned on, and the menus are rebuilt.
	 */
	public void enablePaidFeatures(boolean fromStartUp) {
		if (fromStartUp) {
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
			if (adView != null) {
				RelativeLayout adMobLayout = findViewById(R.id.adMobContainer);
				if (adMobLayout != null) {
					adMobLayout.removeView(adView);
				}
			}
		}
		try {
			if (viewModel.getScreenName().equals("Premium Features")) {
				viewModel.setScreenName("TODAY");
				updateRightDrawer();
				if (drawerLayout != null) {
					setMenuPosition(viewModel.getScreenName(), -1);
					// This pops the platform FragmentManager, which is separate from the support
					// manager that the other fragment code in this activity uses.
					getFragmentManager().popBackStack();
					showPlaceholder(true);
				}
			}
			// Without a drawer layout, menuAdapter must already exist, because a
			// NullPointerException here is not caught.
			if (drawerLayout == null) {
				menuAdapter.selectedItem = viewModel.getScreenName();
				menuAdapter.notifyDataSetChanged();
				showRightDrawer();
				showPlaceholder(true);
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
		final boolean backup = true;
		Intent startupService = new Intent(activity, StartupService.class);
		startupService.putExtra("runIt", backup);
		startService(startupService);
		startupPending = false;
		// The prefs_one_time_backup flag is set after the backup service starts, so later calls
		// skip it.
		boolean oneTimeBackupOn = UtilPreferenceService.getBooleanPreferences(activity, "prefs_one_time_backup", false);
		if (!oneTimeBackupOn && UtilStaticService.hasStoragePermissions(activity)) {
			if (viewModel.getUserPaidPremiumFeatures()) {
				UtilPreferenceService.getBooleanDefaultPreferences(activity, "prefs_backup", true);
			}
			startService(new Intent(activity, BackupService.class));
			UtilPreferenceService.setBooleanPreferences(activity, "prefs_one_time_backup", true);
		}
		UtilPreferenceService.setMasterListPreferenceTrue(activity);
		UtilPreferenceService.setMultiSelectFeatures(activity, true);
		invalidateOptionsMenu();
		setupDrawer();
	}

	/**
	 * Opens a store search through a market: URI. When no app handles it, a toast is shown instead
	 * of crashing.
	 */
	public final void openMarketPage() {
		try {
			Uri uri = Uri.parse("market://search?q=pub:Example Developer");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goToMarket);
			overridePendingTransition(R.anim.slide_in_left, R.anim.no_change);
		} catch (ActivityNotFoundException ife) {
			Toast.makeText(activity, this.getString(R.string.no_browser_found), Toast.LENGTH_SHORT).show();
			Log.e("MainActivity", "MainActivity", ife);
		}
	}

	/**
	 * Hides the banner and swaps the list container for the tab container. It then builds a new
	 * pager adapter with two FeatureFragment pages, adding fragments and titles in the same order
	 * so tab titles line up with pages.
	 */
	public final void showPremiumFeatures() {
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
		findViewById(R.id.fragment_container).setVisibility(View.GONE);
		findViewById(R.id.tab_container).setVisibility(View.VISIBLE);

		TabLayout tabLayout = findViewById(R.id.tablayout_id);
		ViewPager viewPager = findViewById(R.id.viewpager_id);

		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

		FeatureFragment fragOne = FeatureFragment.newInstance(0);
		String title = getString(R.string.free_tier_heading);
		ArrayList fragments = adapter.fragments;
		fragments.add(fragOne);
		ArrayList titles = adapter.titles;
		titles.add(title);

		FeatureFragment fragTwo = FeatureFragment.newInstance(2);
		title = getString(R.string.premium_tier_heading);
		fragments.add(fragTwo);
		titles.add(title);

		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
	}

	/**
	 * Builds a fragment for the current screen name and position from the view model.
	 * commitAllowingStateLoss lets it run from onResume or billing callbacks even after the state
	 * was saved, at the cost of the change not being kept in that saved state.
	 */
	public final void showPlaceholder(boolean animate ) {
		placeholderFragment = PlaceholderFragment.newInstance(viewModel.getScreenName(), viewModel.getScreenPosition());
		FragmentManager fragmentManager = getSupportFragmentManager();
		try {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (animate) {
				transaction.setCustomAnimations(R.anim.slide_in_left_super_slow,R.anim.slide_out_left_super_slow,0,0);
			}
			findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
			findViewById(R.id.tab_container).setVisibility(View.GONE);
			transaction.replace(R.id.fragment_container, placeholderFragment, null);
			transaction.commitAllowingStateLoss();
		} catch(IllegalStateException | NullPointerException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	/**
	 * The shared text is the invitation message, a blank line, then the deep link string, with the
	 * invitation title as the subject and chooser title.
	 */
	public final void shareInvitation() {
		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			String msg = getString(R.string.invitation_message);
			msg += "\n\n" + getString(R.string.invitation_deep_link);
			sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invitation_title));
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.invitation_title)));
		} catch (ActivityNotFoundException ife) {
			Log.e("MainActivity", "MainActivity", ife);
		}
	}

    /**
     * The subject becomes the suggestion subject when the view's tag contains the suggestions
     * string; a null view keeps the question subject. A non-null view must carry a non-null String
     * tag, because the cast and contains call are not guarded.
     */
    public void sendEmail(View view) {
		try {
			String subject = getString(R.string.email_subject_question);
			if (view != null) {
				if (((String) view.getTag()).contains(getString(R.string.suggestions))) {
					subject = getString(R.string.email_subject_suggestion);
				}
			}
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.fromParts("mailto", getString(R.string.email_address), null));
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_address)});
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			// Only apps that handle email should respond to this intent
			if (sendIntent.resolveActivity(getPackageManager()) != null) {
				startActivity(Intent.createChooser(sendIntent,
						getString(R.string.chooser_title_send_email)));
			}
		} catch (IllegalStateException | ActivityNotFoundException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	/**
	 * With primary true, the header layout is shown on the header colour from MyApplication.
	 * Otherwise the layout is made invisible and the header takes the action mode colour. It
	 * assumes layout_nav_header exists whenever nav_header is found.
	 */
	@Override
	public void updateBackgroundColour(boolean primary) {
		View navHeader = findViewById(R.id.nav_header);
		View layout = findViewById(R.id.layout_nav_header);
		if (navHeader != null) {
			if (primary) {
				layout.setVisibility(View.VISIBLE);
				try {
					navHeader.setBackgroundColor(MyApplication.getHeaderColour(activity));
				} catch (RuntimeException re) {
                    Log.e("MainActivity", "MainActivity", re);
                }
			} else {
				layout.setVisibility(View.INVISIBLE);
				int backgroundColour = ContextCompat.getColor(activity, R.color.action_mode);
				navHeader.setBackgroundColor(backgroundColour);
			}
		}
	}
}
