/*
 * Turns device tracking on and off through one process-wide adapter: startOnSchedule and
 * stopOnSchedule pass straight to the TSLocationManager singleton, which registers or removes its
 * GPS listener.
 */
package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.location.TSLocationManager;

/**
 * Starts and stops tracking: location updates from the device through TSLocationManager.
 */
public class BackgroundGeolocation {
    private static BackgroundGeolocation instance;
    private final Context context;

    private BackgroundGeolocation(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance, keeping that caller's application context; later
     * calls return it and read neither argument, and the intent is never read.
     */
    public static synchronized BackgroundGeolocation getInstance(Context context, Intent intent) {
        if (instance == null) {
            instance = new BackgroundGeolocation(context.getApplicationContext());
        }
        return instance;
    }

    public void startOnSchedule() {
        TSLocationManager.getInstance(context).startUpdates();
    }

    public void stopOnSchedule() {
        TSLocationManager.getInstance(context).stopUpdates();
    }
}
