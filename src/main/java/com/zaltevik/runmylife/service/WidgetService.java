package com.zaltevik.runmylife.service;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.zaltevik.runmylife.provider.WidgetDataProvider;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetDataProvider(getApplicationContext());
    }
}
