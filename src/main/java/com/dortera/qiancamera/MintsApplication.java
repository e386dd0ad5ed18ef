package com.dortera.qiancamera;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dortera.qiancamera.ui.widgets.RefreshIndicator;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import manager.ActivityStackManager;
import network.ApiService;

public class MintsApplication extends Application {
    /** The advertising id; this build reads none. */
    public static String OAID = "";

    private static MintsApplication instance;
    private ApiService apiService;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(ActivityStackManager.instance);
        // The refresh layout's kernel brings no header or footer: every pull and load more shows this.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new RefreshIndicator(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new RefreshIndicator(context));
    }

    public static MintsApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public ApiService getApiService() {
        if (apiService == null) {
            apiService = ApiService.ApiServiceFactory.createService(this);
        }
        return apiService;
    }

    /**
     * Every open screen listens for "package.exit" and finishes.
     */
    public void exitApp() {
        sendBroadcast(new Intent("package.exit"));
    }
}
