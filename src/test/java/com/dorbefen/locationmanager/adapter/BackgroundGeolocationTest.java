/*
 * Checks that the adapter's schedule calls register a GPS listener with the device's
 * LocationManager and then remove it, reading the registrations through Robolectric's shadow.
 */
package com.dorbefen.locationmanager.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dorbefen.locationmanager.Singletons;
import com.dorbefen.locationmanager.location.TSLocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundGeolocationTest {
    @Test
    public void startAndStopOnScheduleTurnDeviceLocationUpdatesOnAndOff() throws Exception {
        // Both singletons are cleared first; otherwise they keep an earlier test's Application and
        // talk to a different LocationManager from the one inspected here.
        Singletons.reset(BackgroundGeolocation.class, TSLocationManager.class);
        Application app = RuntimeEnvironment.getApplication();
        // requestLocationUpdates needs fine-location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        BackgroundGeolocation adapter = BackgroundGeolocation.getInstance(app, new Intent());

        adapter.startOnSchedule();
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        adapter.stopOnSchedule();
        // After stopping, listeners are counted across all providers, so none may remain anywhere.
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
    }
}
