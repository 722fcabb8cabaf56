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

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzfe;
import com.google.android.gms.internal.play_billing.zzff;
import com.google.android.gms.internal.play_billing.zzm;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.gms.internal.play_billing.zzz;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.datepicker.d_2;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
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

import d5.h_2;

import e.g_2;
import e.i_2;
import e.w_2;

import app.listeners.AdInitListener;
import app.listeners.AdLoadCallback;
import app.listeners.DialogCancelListener;
import app.listeners.DialogClickListener;
import app.listeners.DrawerToggleListener;
import app.listeners.ItemClickListener;
import app.listeners.MainMenuListener;

import links.DeepLinkListener;

import app.taskui.MenuAdapter;
import adapters.PagerAdapter;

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

import k2.b_2;
import k2.k_2;
import k2.p_2;
import k2.s_2;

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
import fragments.TaskListUpdater;

import org.json.JSONObject;

import q3.a_2;

import billing.BillingResultListener;

import w4.b1_2;
import w4.s1_2;

@SuppressWarnings("unchecked")
public class MainActivity extends w_2
                          implements k_2, a_2,
                                     TaskListHost, TaskListCallbacks, HistoryCallbacks, TaskListRefresher,
                                     MenuPositionSetter, NavigationHost, FragmentInteractionListener, TabletAware,
                                     TaskListUpdater, AppExitCallback {
	public static final int DEFAULT_MODE = 0;
	public MainActivity activity;
	public MainActivity thisActivity;
	public InterstitialAd interstitialAd;
	public MainActivityViewModel viewModel;
	public MenuAdapter menuAdapter;
	public DrawerLayout drawerLayout;
	public NavigationView navigationView;
	public DrawerToggleListener drawerToggleListener;
	public final d_2 taskUpdater;
	public final CategoryServiceImpl categoryService;
	public ListView leftDrawerList;
	public View rightDrawerView;
	public View coordView;
	public Toolbar toolbar;
	public Toolbar actionBarToolbar;
	public PlaceholderFragment placeholderFragment;
	public ArrayList<com.zaltevik.runmylife.data.Task> selectedTasks;
	public ActionMode actionMode;
	public AdView adView;
	public AdRequest adRequest;
	public b_2 billingClient;
	public k2.j_2 productInfo;
	public final ArrayList<String> menuItems;
	public boolean categoryFilter;
	public boolean startupPending;
	public Intent launchIntent;
	public Boolean billingReady;
	public boolean leaving;

	public MainActivity() {
		super();
		new UtilDateService();
		taskUpdater = new d_2();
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

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		activity = this;
		thisActivity = this;
		launchIntent = getIntent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				MyApplication.setupTheme(this.activity, -1);
				MyApplication.setupPrimaryColour(this.activity, -1);
				MyApplication.setupAccentColour(this.activity, -1);
				MyApplication.setupDarkColour(this.activity, -1);
				setTheme(MyApplication.themeId);
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
				String label = getString(R.string.app_name);
				MyApplication.updateTaskDescriptionColour(this.activity);
				int color = MyApplication.primaryColour;
				ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(label, bm, color);
				setTaskDescription(taskDesc);
			}
		}
		super.onCreate(savedInstanceState);
		viewModel = (MainActivityViewModel) new e.h_2(this).x(MainActivityViewModel.class);
		b_2 client = new b_2(this, this);
		billingClient = client;
		BillingResultListener billingListener = new BillingResultListener(this);
		connection: {
			if (client.a()) {
				zzb.zzi("BillingClient", "Service connection is valid. No need to re-initialize.");
				g_2 logger = client.f;
				zzfe event = zzff.zzv();
				event.zzj(6);
				logger.q((zzff) event.zzc());
				billingListener.h(p_2.i);
			} else if (client.a == 1) {
				zzb.zzj("BillingClient", "Client is already in the process of connecting to billing service.");
				g_2 logger = client.f;
				k2.f_2 result = p_2.d;
				logger.p(b1_2.H(37, 6, result));
				billingListener.h(result);
			} else if (client.a == 3) {
				zzb.zzj("BillingClient",
						"Client was already closed and can't be reused. Please create another instance.");
				g_2 logger = client.f;
				k2.f_2 result = p_2.j;
				logger.p(b1_2.H(38, 6, result));
				billingListener.h(result);
			} else {
				client.a = 1;
				g_2 receiverHolder = client.d;
				IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
				k2.q_2 receiver = (k2.q_2) receiverHolder.g;
				Context receiverContext = (Context) receiverHolder.f;
				if (!receiver.c) {
					g_2 innerHolder = receiver.d;
					if (Build.VERSION.SDK_INT >= 33) {
						b2.a_2.q(receiverContext, (k2.q_2) innerHolder.g, filter);
					} else {
						receiverContext.registerReceiver((k2.q_2) innerHolder.g, filter);
					}
					receiver.c = true;
				}
				zzb.zzi("BillingClient", "Starting in-app billing setup.");
				client.h = new k2.o_2(client, billingListener);
				Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				serviceIntent.setPackage("com.android.vending");
				List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(serviceIntent, 0);
				int errorCode;
				if (services != null && !services.isEmpty()) {
					ServiceInfo serviceInfo = services.get(0).serviceInfo;
					if (serviceInfo != null) {
						String packageName = serviceInfo.packageName;
						String serviceName = serviceInfo.name;
						if ("com.android.vending".equals(packageName) && serviceName != null) {
							ComponentName componentName = new ComponentName(packageName, serviceName);
							Intent bindIntent = new Intent(serviceIntent);
							bindIntent.setComponent(componentName);
							bindIntent.putExtra("playBillingLibraryVersion", client.b);
							if (client.e.bindService(bindIntent, client.h, Context.BIND_AUTO_CREATE)) {
								zzb.zzi("BillingClient", "Service was bonded successfully.");
								break connection;
							}
							zzb.zzj("BillingClient", "Connection to Billing service is blocked.");
							errorCode = 39;
						} else {
							zzb.zzj("BillingClient", "The device doesn't have valid Play Store.");
							errorCode = 40;
						}
					} else {
						errorCode = 1;
					}
				} else {
					errorCode = 41;
				}
				client.a = 0;
				zzb.zzi("BillingClient", "Billing service unavailable on device.");
				g_2 logger = client.f;
				k2.f_2 result = p_2.c;
				logger.p(b1_2.H(errorCode, 6, result));
				billingListener.h(result);
			}
		}
		viewModel.incrementAppUsage();
		if (viewModel.getUserPaidPremiumFeatures()) {
			setContentView(R.layout.activity_main);
		} else {
			setContentView(R.layout.activity_main_with_ads);
			if (adView == null) {
				adView = findViewById(R.id.adView);
			}
		}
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
		if (toolbar == null) {
			toolbar = findViewById(R.id.toolbar);
		}
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		setupDrawer();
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
		if (viewModel.getTablet()) {
			UtilPreferenceService.setBooleanDefaultPreferences(activity, "prefs_category_filter", true);
		}
		firebaseDeepLinkHandler();
	}

	@Override
	public void addTaskPage() {
		Intent intent = new Intent(activity, NewTaskActivity.class);
		intent.putExtra("task_id", -1);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
	}

	public void clearTasks(View view) {
		MasterTaskFragment masterTaskFragment = (MasterTaskFragment) getSupportFragmentManager().findFragmentByTag("master_task_Fragment");
		if (masterTaskFragment != null) {
			masterTaskFragment.clearTasks();
		}
	}

	@Override
	public void editTask(Context context, Integer task_id) {
		Intent intent = new Intent(context, NewTaskActivity.class);
		intent.putExtra("task_id", task_id);
		context.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
	}

	public void firebaseDeepLinkHandler() {
		c5.a_2 dynamicLinks;
		synchronized (c5.a_2.class) {
			dynamicLinks = c5.a_2.a(i4.g_2.c());
		}
		Intent intent = getIntent();
		h_2 dynamicLinksImpl = (h_2) dynamicLinks;
		c5.b_2 pendingLinkData = null;
		String dataString;
		if (intent != null) {
			dataString = intent.getDataString();
		} else {
			dataString = null;
		}
		d5.g_2 linkRequest = new d5.g_2(dynamicLinksImpl.b, dataString);
		Task task = dynamicLinksImpl.a.doWrite(linkRequest);
		if (intent != null) {
			// a link already delivered with the intent is used instead of the request
			d5.a_2 linkData = SafeParcelableSerializer.deserializeFromIntentExtra(intent,
					"com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA", d5.a_2.CREATOR);
			if (linkData != null) {
				pendingLinkData = new c5.b_2(linkData);
			}
			if (pendingLinkData != null) {
				task = Tasks.forResult(pendingLinkData);
			}
		}
		task.addOnSuccessListener(this, new DeepLinkListener()).addOnFailureListener(this, new DeepLinkListener());
	}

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

	@Override
	public final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			if (drawerLayout != null) {
				drawerToggleListener.f();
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
				drawerToggleListener.a.g();
				drawerToggleListener.f();
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (drawerLayout != null) {
				// the drawer toggle handles the home button
				if (item != null && item.getItemId() == android.R.id.home && drawerToggleListener.e) {
					drawerToggleListener.g();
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
			case R.id.action_filter:
				try {
					if (!viewModel.getTablet()) {
						if (viewModel.getCategoryFilter()) {
							if (drawerLayout != null) {
								if (drawerLayout.o(Gravity.END)) {
									drawerLayout.c(Gravity.END);
								} else {
									drawerLayout.s(Gravity.END);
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

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			if (drawerLayout != null) {
				final boolean isDrawerOpen = drawerLayout.o(Gravity.START) || drawerLayout.o(Gravity.END);
				if (menu.findItem(R.id.action_search) != null) {
					menu.findItem(R.id.action_search).setVisible(!isDrawerOpen);
				}
				MenuItem item_filter = menu.findItem(R.id.action_filter);
				try {
					menu.findItem(R.id.action_edit_master_list).setEnabled(viewModel.getUserPaidPremiumFeatures());
				} catch (NullPointerException npe) {
					Log.e("MainActivity", "MainActivity", npe);
				}
				if (item_filter != null) {
					if (!viewModel.getTabletPortrait() && !viewModel.getScreenName().equals("Premium Features")) {
						item_filter.setVisible(!isDrawerOpen);
					} else {
						item_filter.setVisible(false);
					}
				}
				if (!isDrawerOpen && (viewModel.getScreenName().equals("TODAY") || viewModel.getScreenName().equals("ALL_TASKS"))) {
					try {
						if (!viewModel.getTablet()) {
							if (categoryService.isFiltered(this, "category_selected", Category.CATEGORY_USE_MASTER_LIST_ONLY)) {
								if (menu.findItem(R.id.action_filter) != null) {
									menu.findItem(R.id.action_filter).getIcon().setColorFilter(
											a0.h_2.b(activity, R.color.filtered_icon_filtered), PorterDuff.Mode.SRC_ATOP);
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

	@SuppressWarnings("RestrictedApi")
	@Override
	public void onBackPressed() {
		try {
			if (drawerLayout != null && drawerLayout.o(Gravity.START)) {
				drawerLayout.c(Gravity.START);
			} else if (viewModel.getScreenName().equals("ALL_TASKS")) {
				setMenuPosition("TODAY", -1);
				showPlaceholder(true);
			} else {
				if (!viewModel.getUserPaidPremiumFeatures()) {
					final int appUsage = viewModel.getAppUsageCount();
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

	@Override
	public final void onPause() {
		if (adView != null) {
			adView.pause();
		}
		Intent widget_refresh = new Intent(activity, WidgetProvider.class);
		widget_refresh.setAction("com.zaltevik.runmylife.REFRESH_WIDGET");
		sendBroadcast(widget_refresh);
		super.onPause();
	}

	@Override
	public void hideSearchView() {
		Toolbar toolbar = findViewById(R.id.toolbar2);
		if (toolbar != null) {
			Menu actionBarMenu = toolbar.getMenu();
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
		Toolbar toolbar = findViewById(R.id.toolbar2);
		if (toolbar != null) {
			Menu actionBarMenu = toolbar.getMenu();
			MenuItem sortItem = actionBarMenu.findItem(R.id.action_sort_tasks);
			if (sortItem != null) {
				if (sortItem.isVisible()) {
					sortItem.setVisible(false);
				}
			}
		}
	}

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

	@Override
	public final void onResume() {
		super.onResume();
		viewModel.setTabletSettings();
		viewModel.setCategoryFilter();
		try {
			if (drawerLayout != null) {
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
		if (billingReady) {
			queryPurchases();
		}
		if (!viewModel.getUserPaidPremiumFeatures()) {
			if (adView != null) {
				adView.resume();
			}
		}
		if (viewModel.getUserPaidPremiumFeatures()) {
			if (UtilPreferenceService.getBooleanPreferences(activity, "prefs_screen_list_changed", false)) {
				UtilPreferenceService.setBooleanPreferences(activity, "prefs_screen_list_changed", false);
				viewModel.getScreenPreferences();
				showPlaceholder(true);
			}
		}
		if (actionBarToolbar == null) {
			setupDrawer();
		} else {
			updateNavigationMenu();
		}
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

	@Override
	public void onFragmentInteraction(Integer selected_category_id) {
		// move the selected tasks to the chosen category
		if (selected_category_id != null) {
			int old_category_id ;
			old_category_id = 0;
			for (com.zaltevik.runmylife.data.Task task : selectedTasks) {
				old_category_id = task.getCategoryId();
				task.setCategoryId(selected_category_id);
				final int task_id = task.getId();
				taskUpdater.I(activity, task, task_id);
			}
			UpdateCategoryCountsAndUsageService.startActionSingle(activity, old_category_id);
			categoryService.resetFilters(activity);
		}
		selectedTasks.clear();
		actionMode.finish();
	}

	@Override
	public void leaveApp() {
		leaving = true;
		onBackPressed();
	}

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
				drawerLayout.c(Gravity.START);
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

	public void openCalendar(String calendarDate) {
		Intent intent = new Intent(activity, CalendarActivity.class);
		if (calendarDate != null) {
			intent.putExtra("date", calendarDate);
		}
		startActivity(intent);
	}

	@Override
	public void resetCategoryId(ArrayList<com.zaltevik.runmylife.data.Task> tasks, ActionMode toBeClosed) {
		selectedTasks = tasks;
		actionMode = toBeClosed;
	}

	public void selectTasks(View view) {
		MasterTaskFragment masterTaskFragment = (MasterTaskFragment) getSupportFragmentManager().findFragmentByTag("master_task_Fragment");
		if (masterTaskFragment != null) {
			masterTaskFragment.selectTasks();
		}
	}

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

	@Override
	public void setTitle(CharSequence title) {
		if (viewModel.getTabletLandscape()) {
			e.b_2 ab = getSupportActionBar();
			if (ab != null) {
				ab.t(null);
			}
		} else {
			super.setTitle(title);
		}
	}

	@Override
	public void shareTasks(String category_all_tasks) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, category_all_tasks);
			if (sendIntent.resolveActivity(getPackageManager()) != null) {
				startActivity(Intent.createChooser(sendIntent, this.getString(R.string.share_tasks)));
			}
		} catch (IllegalStateException | ActivityNotFoundException ie) {
			Log.e("MainActivity", "MainActivity", ie);
		}
	}

	@Override
	public void showHistory(Context context, Integer task_id) {
		Intent intent = new Intent(context, TaskHistoryListActivity.class);
		intent.putExtra("task_id", task_id);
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

	public void updateLastShowDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String currentDate = sdf.format(Calendar.getInstance().getTime());
		UtilPreferenceService.setStringPreferences(activity, "last_ad_shown", currentDate);
	}

	@Override
	public void updateTaskList() {
		if (viewModel.getScreenName().equals("ALL_TASKS")) {
			showAllTasks();
		} else {
			showPlaceholder(false);
		}
	}

	public void watchAd(View view) {
		UtilPreferenceService.setOptInFreePremiumFeatures(activity, true);
	}

	public final void showAllTasks() {
		try {
			placeholderFragment = PlaceholderFragment.newInstance("ALL_TASKS", -1);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_right_super_slow,R.anim.no_change,0,0);
			transaction.replace(R.id.fragment_container, placeholderFragment, null);
			transaction.commit();
			findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
			findViewById(R.id.tab_container).setVisibility(View.GONE);
		} catch (IllegalArgumentException iae) {
			Log.e("MainActivity", "MainActivity", iae);
		}
	}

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
					i_2 rightDrawerToggle =
							new DrawerToggleListener(this, this, drawerLayout, toolbar, 1);
					drawerLayout.a(drawerToggleListener);
					drawerToggleListener.f();
					drawerLayout.a(rightDrawerToggle);
					rightDrawerToggle.f();
				}
			}
		} catch (IllegalStateException | ClassCastException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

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
						drawerLayout.v(rightDrawerView, DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					}
				}
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	public final void showRightDrawer() {
		try {
			if (rightDrawerView == null) {
				rightDrawerView = findViewById(R.id.right_drawer);
			}
			if (rightDrawerView != null) {
				rightDrawerView.setVisibility(View.VISIBLE);
				if (drawerLayout != null && !viewModel.getTablet()) {
					drawerLayout.v(rightDrawerView, DrawerLayout.LOCK_MODE_UNLOCKED);
				}
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	public final void openRightDrawer() {
		if (rightDrawerView != null && !viewModel.getTablet()) {
			drawerLayout.v(rightDrawerView, DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	public final void closeRightDrawer() {
		try {
			if (rightDrawerView != null && !viewModel.getTablet()) {
				if (drawerLayout != null) {
					drawerLayout.v(rightDrawerView, DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
			}
		} catch (IllegalStateException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	@Override
	public void lockDrawers() {
		try {
			if (drawerLayout != null && !viewModel.getTabletLandscape()) {
				if (navigationView != null) {
					drawerLayout.v(navigationView, DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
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
					drawerLayout.v(navigationView, DrawerLayout.LOCK_MODE_UNLOCKED);
				}
				if (categoryFilter) {
					openRightDrawer();
				}
			}
		} catch (ClassCastException | IllegalStateException | NullPointerException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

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

	public final void setupToolbarMenu() {
		actionBarToolbar = findViewById(R.id.toolbar2);
		if (actionBarToolbar != null) {
			actionBarToolbar.setVisibility(View.VISIBLE);
			Menu toolbarMenu = actionBarToolbar.getMenu();
			MenuItem item = toolbarMenu.findItem(R.id.action_edit_categories);
			if (item == null) {
				actionBarToolbar.k(R.menu.menu_main_land);
				actionBarToolbar.setOnMenuItemClickListener(new MainMenuListener(this));
			}
		}
	}

	public void paidFeatures(View view) {
		if (billingReady) {
			k2.j_2 productDetails = this.productInfo;
			if (productDetails != null) {
				k2.d_2[] productParamsArray = new k2.d_2[1];
				g_2 productParamsBuilder = new g_2((a0.f_2) null);
				productParamsBuilder.f = productDetails;
				if (productDetails.a() != null) {
					productParamsBuilder.g = productDetails.a().a;
				}
				zzm.zzc((k2.j_2) productParamsBuilder.f, "ProductDetails is required for constructing ProductDetailsParams.");
				zzm.zzc((String) productParamsBuilder.g, "offerToken is required for constructing ProductDetailsParams.");
				productParamsArray[0] = new k2.d_2(productParamsBuilder);
				s1_2 productParamsSource = new s1_2(Arrays.asList(productParamsArray));
				ArrayList productParamsList = new ArrayList<>(productParamsSource);
				boolean hasProducts = !productParamsList.isEmpty();
				if (!hasProducts) {
					throw new IllegalArgumentException("Details of the products must be provided.");
				}
				k2.d_2 firstParams = (k2.d_2) productParamsList.get(0);
				for (int index = 0; index < productParamsList.size(); index++) {
					k2.d_2 params = (k2.d_2) productParamsList.get(index);
					if (params == null) {
						throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
					}
					if (index != 0) {
						k2.j_2 details = params.a;
						if (!details.d.equals(firstParams.a.d) && !details.d.equals("play_pass_subs")) {
							throw new IllegalArgumentException("All products should have same ProductType.");
						}
					}
				}
				String packageName = firstParams.a.b.optString("packageName");
				for (k2.d_2 params : (ArrayList<k2.d_2>) productParamsList) {
					if (!firstParams.a.d.equals("play_pass_subs") && !params.a.d.equals("play_pass_subs")
							&& !packageName.equals(params.a.b.optString("packageName"))) {
						throw new IllegalArgumentException("All products must have the same package name.");
					}
				}
				k2.e_2 flowParams = new k2.e_2();
				flowParams.a = hasProducts && !((k2.d_2) productParamsList.get(0)).a.b.optString("packageName").isEmpty();
				flowParams.b = null;
				flowParams.c = null;
				int hasOldPurchase = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
				boolean hasExternalTransaction = !TextUtils.isEmpty(null);
				if (hasOldPurchase != 0 && hasExternalTransaction) {
					throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
				}
				androidx.activity.result.k_2 updateParams = new androidx.activity.result.k_2(null);
				updateParams.g = null;
				updateParams.e = 0;
				updateParams.f = 0;
				updateParams.h = null;
				flowParams.d = updateParams;
				flowParams.f = new ArrayList<>();
				flowParams.g = false;
				flowParams.e = zzu.zzj(productParamsList);
				b_2 client = this.billingClient;
				if (!client.a()) {
					g_2 logger = client.f;
					k2.f_2 result = p_2.j;
					logger.p(b1_2.H(2, 2, result));
					client.c(result);
				} else {
					ArrayList skuDetailsList = new ArrayList<>();
					skuDetailsList.addAll(flowParams.f);
					List flowProductParams = flowParams.e;
					a0.f_2.w(zzz.zza(skuDetailsList, null));
					k2.d_2 firstProductParams = (k2.d_2) zzz.zza(flowProductParams, null);
					k2.j_2 firstDetails = firstProductParams.a;
					String productId = firstDetails.c;
					String productType = firstDetails.d;
					if (productType.equals("subs") && !client.i) {
						zzb.zzj("BillingClient", "Current client doesn't support subscriptions.");
						g_2 logger = client.f;
						k2.f_2 result = p_2.l;
						logger.p(b1_2.H(9, 2, result));
						client.c(result);
					} else {
						androidx.activity.result.k_2 subscriptionParams = flowParams.d;
						int hasExtraParams;
						if (flowParams.b == null && flowParams.c == null && subscriptionParams.h == null
								&& subscriptionParams.e == 0 && subscriptionParams.f == 0
								&& !flowParams.a && !flowParams.g) {
							hasExtraParams = 0;
						} else {
							hasExtraParams = 1;
						}
						if (hasExtraParams != 0 && !client.k) {
							zzb.zzj("BillingClient", "Current client doesn't support extra params for buy intent.");
							g_2 logger = client.f;
							k2.f_2 result = p_2.f;
							logger.p(b1_2.H(18, 2, result));
							client.c(result);
						} else if (skuDetailsList.size() > 1 && !client.o) {
							zzb.zzj("BillingClient", "Current client doesn't support multi-item purchases.");
							g_2 logger = client.f;
							k2.f_2 result = p_2.m;
							logger.p(b1_2.H(19, 2, result));
							client.c(result);
						} else if (!flowProductParams.isEmpty() && !client.p) {
							zzb.zzj("BillingClient", "Current client doesn't support purchases with ProductDetails.");
							g_2 logger = client.f;
							k2.f_2 result = p_2.o;
							logger.p(b1_2.H(20, 2, result));
							client.c(result);
						} else {
							boolean supportsExtraParams = client.k;
							Handler handler = client.c;
							Future future;
							if (supportsExtraParams) {
								boolean pendingPurchasesEnabled = client.l;
								boolean alternativeBillingEnabled = client.s;
								Bundle bundle = new Bundle();
								bundle.putString("playBillingLibraryVersion", client.b);
								androidx.activity.result.k_2 prorationParams = flowParams.d;
								int replacementMode = prorationParams.f;
								if (replacementMode != 0) {
									bundle.putInt("prorationMode", replacementMode);
								} else {
									int prorationMode = prorationParams.e;
									if (prorationMode != 0) {
										bundle.putInt("prorationMode", prorationMode);
									}
								}
								if (!TextUtils.isEmpty(flowParams.b)) {
									bundle.putString("accountId", flowParams.b);
								}
								if (!TextUtils.isEmpty(flowParams.c)) {
									bundle.putString("obfuscatedProfileId", flowParams.c);
								}
								if (flowParams.g) {
									bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
								}
								if (!TextUtils.isEmpty(null)) {
									bundle.putStringArrayList("skusToReplace",
											new ArrayList<>(Arrays.asList(new String[]{null})));
								}
								if (!TextUtils.isEmpty((String) flowParams.d.g)) {
									bundle.putString("oldSkuPurchaseToken", (String) flowParams.d.g);
								}
								if (!TextUtils.isEmpty(null)) {
									bundle.putString("oldSkuPurchaseId", null);
								}
								if (!TextUtils.isEmpty((String) flowParams.d.h)) {
									bundle.putString("originalExternalTransactionId", (String) flowParams.d.h);
								}
								if (!TextUtils.isEmpty(null)) {
									bundle.putString("paymentsPurchaseParams", null);
								}
								if (pendingPurchasesEnabled) {
									bundle.putBoolean("enablePendingPurchases", true);
								}
								if (alternativeBillingEnabled) {
									bundle.putBoolean("enableAlternativeBilling", true);
								}
								if (!skuDetailsList.isEmpty()) {
									ArrayList<String> skuDetailsTokens = new ArrayList<>();
									new ArrayList<>();
									new ArrayList<>();
									new ArrayList<>();
									new ArrayList<>();
									Iterator iterator = skuDetailsList.iterator();
									if (iterator.hasNext()) {
										a0.f_2.w(iterator.next());
										throw null;
									}
									if (!skuDetailsTokens.isEmpty()) {
										bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
									}
									if (skuDetailsList.size() > 1) {
										ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
										ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
										if (1 < skuDetailsList.size()) {
											a0.f_2.w(skuDetailsList.get(1));
											throw null;
										}
										bundle.putStringArrayList("additionalSkus", additionalSkus);
										bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
									}
								} else {
									ArrayList<String> additionalSkus = new ArrayList<>(flowProductParams.size() - 1);
									ArrayList<String> additionalSkuTypes = new ArrayList<>(flowProductParams.size() - 1);
									ArrayList<String> detailsTokens = new ArrayList<>();
									ArrayList<String> offerTokens = new ArrayList<>();
									ArrayList<String> serializedDocIds = new ArrayList<>();
									for (int index = 0; index < flowProductParams.size(); index++) {
										k2.d_2 params = (k2.d_2) flowProductParams.get(index);
										k2.j_2 details = params.a;
										if (!details.f.isEmpty()) {
											detailsTokens.add(details.f);
										}
										offerTokens.add(params.b);
										String serializedDocId = details.g;
										if (!TextUtils.isEmpty(serializedDocId)) {
											serializedDocIds.add(serializedDocId);
										}
										if (index > 0) {
											additionalSkus.add(((k2.d_2) flowProductParams.get(index)).a.c);
											additionalSkuTypes.add(((k2.d_2) flowProductParams.get(index)).a.d);
										}
									}
									bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
									if (!detailsTokens.isEmpty()) {
										bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
									}
									if (!serializedDocIds.isEmpty()) {
										bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
									}
									if (!additionalSkus.isEmpty()) {
										bundle.putStringArrayList("additionalSkus", additionalSkus);
										bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
									}
								}
								if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m) {
									g_2 logger = client.f;
									k2.f_2 result = p_2.n;
									logger.p(b1_2.H(21, 2, result));
									client.c(result);
									return;
								}
								k2.j_2 skuDetails = firstProductParams.a;
								int hasSkuPackageName;
								if (!TextUtils.isEmpty(skuDetails.b.optString("packageName"))) {
									bundle.putString("skuPackageName", skuDetails.b.optString("packageName"));
									hasSkuPackageName = 1;
								} else {
									hasSkuPackageName = 0;
								}
								if (!TextUtils.isEmpty(null)) {
									bundle.putString("accountName", null);
								}
								Intent intent = getIntent();
								if (intent == null) {
									zzb.zzj("BillingClient", "Activity's intent is null.");
								} else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
									String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
									bundle.putString("proxyPackage", proxyPackage);
									try {
										bundle.putString("proxyPackageVersion",
												client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
									} catch (PackageManager.NameNotFoundException nnfe) {
										bundle.putString("proxyPackageVersion", "package not found");
									}
								}
								int apiVersion = client.p && !flowProductParams.isEmpty() ? 17
										: client.n && hasSkuPackageName != 0 ? 15 : client.l ? 9 : 6;
								future = client.f(new s_2(client, apiVersion, productId, productType, flowParams, bundle), 5000L, null, handler);
							} else {
								future = client.f(new k2.r(client, productId, productType, 2), 5000L, null, handler);
							}
							try {
								Bundle buyBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
								int responseCode = zzb.zzb(buyBundle, "BillingClient");
								String debugMessage = zzb.zzf(buyBundle, "BillingClient");
								if (responseCode != 0) {
									zzb.zzj("BillingClient", "Unable to buy item, Error response code: " + responseCode);
									k2.f_2 result = new k2.f_2();
									result.a = responseCode;
									result.b = debugMessage;
									client.f.p(b1_2.H(3, 2, result));
									client.c(result);
									return;
								}
								Intent buyIntent = new Intent(this, ProxyBillingActivity.class);
								buyIntent.putExtra("BUY_INTENT", (PendingIntent) buyBundle.getParcelable("BUY_INTENT"));
								startActivity(buyIntent);
							} catch (TimeoutException | CancellationException te) {
								zzb.zzk("BillingClient", "Time out while launching billing flow. Try to reconnect", te);
								g_2 logger = client.f;
								k2.f_2 result = p_2.k;
								logger.p(b1_2.H(4, 2, result));
								client.c(result);
								return;
							} catch (Exception exp) {
								zzb.zzk("BillingClient", "Exception while launching billing flow. Try to reconnect", exp);
								g_2 logger = client.f;
								k2.f_2 result = p_2.j;
								logger.p(b1_2.H(5, 2, result));
								client.c(result);
								return;
							}
							k2.f_2 okResult = p_2.a;
						}
					}
				}
			}
		}
	}

	public final void queryPurchases() {
		if (billingReady) {
			b_2 client = this.billingClient;
			MainMenuListener purchasesListener = new MainMenuListener(this);
			if (!client.a()) {
				client.f.p(b1_2.H(2, 9, p_2.j));
				purchasesListener.c(zzu.zzk());
			} else if (TextUtils.isEmpty("inapp")) {
				zzb.zzj("BillingClient", "Please provide a valid product type.");
				client.f.p(b1_2.H(50, 9, p_2.e));
				purchasesListener.c(zzu.zzk());
			} else if (client.f(new k2.r(client, "inapp", purchasesListener, 3), 30000L,
					new androidx.appcompat.widget.j_2(client, purchasesListener, 13), client.b()) == null) {
				k2.f_2 result = client.d();
				client.f.p(b1_2.H(25, 9, result));
				purchasesListener.c(zzu.zzk());
			}
		}
	}

	@Override
	public void onPurchasesUpdated(k2.f_2 responseCode, List<Purchase> purchases) {
		if ((responseCode.a == 0) && (purchases != null)) {
			for (Purchase purchase : purchases) {
				// a state of 4 means the purchase is still pending
				if (purchase.c.optInt("purchaseState", 1) == 4) {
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

	public final void handlePurchase(Purchase acknowledgePurchase) {
		// a state of 4 means the purchase is still pending
		final int purchaseState = acknowledgePurchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
		if (purchaseState == 1) {
			JSONObject jo = acknowledgePurchase.c;
			if (!jo.optBoolean("acknowledged", true)) {
				final String purchaseToken = jo.optString("token", jo.optString("purchaseToken"));
				b_2 client = this.billingClient;
				if (purchaseToken == null) {
					throw new IllegalArgumentException("Purchase token must be set");
				}
				k2.a_2 acknowledgeParams = new k2.a_2(null);
				acknowledgeParams.a = purchaseToken;
				MainMenuListener acknowledgeListener = new MainMenuListener(this);
				if (!client.a()) {
					g_2 logger = client.f;
					k2.f_2 result = p_2.j;
					logger.p(b1_2.H(2, 3, result));
					acknowledgeListener.a(result);
				} else if (TextUtils.isEmpty(acknowledgeParams.a)) {
					zzb.zzj("BillingClient", "Please provide a valid purchase token.");
					g_2 logger = client.f;
					k2.f_2 result = p_2.g;
					logger.p(b1_2.H(26, 3, result));
					acknowledgeListener.a(result);
				} else if (!client.l) {
					g_2 logger = client.f;
					k2.f_2 result = p_2.b;
					logger.p(b1_2.H(27, 3, result));
					acknowledgeListener.a(result);
				} else if (client.f(new k2.r(client, acknowledgeParams, acknowledgeListener, 1), 30000L,
						new androidx.appcompat.widget.j_2(client, acknowledgeListener, 12), client.b()) == null) {
					k2.f_2 result = client.d();
					client.f.p(b1_2.H(25, 3, result));
					acknowledgeListener.a(result);
				}
			} else {
				if (!viewModel.getUserPaidPremiumFeatures()) {
					viewModel.setUserPaidPremiumFeatures(true);
					enablePaidFeatures(true);
				}
			}
		}
	}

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
					getFragmentManager().popBackStack();
					showPlaceholder(true);
				}
			}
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

	public final void showPremiumFeatures() {
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
		findViewById(R.id.fragment_container).setVisibility(View.GONE);
		findViewById(R.id.tab_container).setVisibility(View.VISIBLE);

		TabLayout tabLayout = findViewById(R.id.tablayout_id);
		ViewPager viewPager = findViewById(R.id.viewpager_id);

		PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());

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

    public void sendEmail(View view) {
		try {
			String redirectMessage = getString(R.string.email_subject_question);
			if (view != null) {
				if (((String) view.getTag()).contains(getString(R.string.suggestions))) {
					redirectMessage = getString(R.string.email_subject_suggestion);
				}
			}
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.fromParts("mailto", getString(R.string.email_address), null));
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_address)});
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, redirectMessage);
			// Only apps that handle email should respond to this intent
			if (sendIntent.resolveActivity(getPackageManager()) != null) {
				startActivity(Intent.createChooser(sendIntent,
						getString(R.string.chooser_title_send_email)));
			}
		} catch (IllegalStateException | ActivityNotFoundException ise) {
			Log.e("MainActivity", "MainActivity", ise);
		}
	}

	@Override
	public void updateBackgroundColour(boolean primary) {
		View nav_header = findViewById(R.id.nav_header);
		View layout = findViewById(R.id.layout_nav_header);
		if (nav_header != null) {
			if (primary) {
				layout.setVisibility(View.VISIBLE);
				try {
					nav_header.setBackgroundColor(MyApplication.getHeaderColour(activity));
				} catch (RuntimeException re) {
                    Log.e("MainActivity", "MainActivity", re);
                }
			} else {
				layout.setVisibility(View.INVISIBLE);
				int backgroundColour = a0.h_2.b(activity, R.color.action_mode);
				nav_header.setBackgroundColor(backgroundColour);
			}
		}
	}
}
