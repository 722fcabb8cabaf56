package com.zaltevik.runmylife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the app the way Android does: the manifest's launcher activity, then the services it
 * starts, then prints what the first screen shows. Run by the README's start command only (the
 * class name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Drawer: " + String.join(", ", drawerEntries(activity)));
        System.out.println("Today page:");
        List<String> rows = pageRows(activity);
        if (rows.isEmpty()) {
            // the page's empty view tells that there is nothing to do
            System.out.println("  " + ((TextView) currentPage(activity).getView().findViewById(android.R.id.empty)).getText());
        }
        for (String row : rows) {
            System.out.println("  " + row);
        }
    }

    /** Launches the activity that the manifest names for MAIN/LAUNCHER and lets it settle. */
    public static Activity launch() throws Exception {
        // the view-model factory is a static singleton that keeps the first test's Application
        java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the services started so far, as Android would, and the work they set off, until the
     * background pool (loaders, async tasks) and the main looper are quiet three looks in a row.
     */
    public static void settle() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0, quiet = 0; i < 1000 && quiet < 3; i++) {
            Intent started;
            boolean ran = false;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), started).create().handleIntent().destroy();
                } else {
                    Robolectric.buildService(type, started).create().startCommand(0, 1);
                }
                ran = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            quiet = !ran && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static List<String> drawerEntries(Activity activity) {
        List<String> entries = new ArrayList<>();
        NavigationView navigationView = activity.findViewById(R.id.left_drawer);
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                entries.add(menu.getItem(i).getTitle().toString());
            }
        }
        return entries;
    }

    /** The rows of the day page on screen; a section header is marked with "#". */
    public static List<String> pageRows(Activity activity) {
        ListView list = currentPage(activity).getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder text = new StringBuilder(adapter.isEnabled(i) ? "" : "# ");
            texts(adapter.getView(i, null, list), text);
            rows.add(text.toString().trim());
        }
        return rows;
    }

    private static Fragment currentPage(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
