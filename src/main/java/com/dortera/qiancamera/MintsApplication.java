package com.dortera.qiancamera;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import managers.ActivityStackManager;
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
