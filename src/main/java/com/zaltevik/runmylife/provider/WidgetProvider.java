package com.zaltevik.runmylife.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.WidgetContextMenuActivity;
import com.zaltevik.runmylife.service.WidgetService;

/**
 * The home-screen widget: a list of today's tasks served by WidgetService. A row tap opens
 * WidgetContextMenuActivity for the row's task. The broadcast REFRESH_WIDGET reloads the rows.
 */
public class WidgetProvider extends AppWidgetProvider {

    public static final String REFRESH_WIDGET = "com.zaltevik.runmylife.REFRESH_WIDGET";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Each widget gets its own intent data, so each gets its own list factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_task_list);
            views.setRemoteAdapter(R.id.widget_list, serviceIntent);

            // The rows fill in the task id (extra ROW_POSITION), so the template stays mutable.
            Intent rowIntent = new Intent(context, WidgetContextMenuActivity.class);
            PendingIntent template = PendingIntent.getActivity(context, 0, rowIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(R.id.widget_list, template);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (REFRESH_WIDGET.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list);
        }
        super.onReceive(context, intent);
    }
}
