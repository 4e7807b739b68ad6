/*
 * Reads and tracks the device's position through Android's LocationManager, as one process-wide
 * instance bound to the application context. getLastLocation compares every provider's cached fix.
 * startUpdates registers this object as the GPS listener and stopUpdates removes it. Each fix
 * delivered to onLocationChanged is wrapped in a TSLocation with the last detected activity and
 * persisted through a new SqliteLocationDao.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.dorbefen.locationmanager.ActivityRecognitionService;
import com.dorbefen.locationmanager.data.database.SqliteLocationDao;

/**
 * The device's locations, through Android's LocationManager.
 */
public class TSLocationManager implements LocationListener {
    private static TSLocationManager instance;
    private final Context context;
    private final LocationManager locationManager;

    private TSLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TSLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TSLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The newest last-known fix among the providers, or null.
     */
    public Location getLastLocation() {
        Location newest = null;
        // Chooses by fix time, not accuracy: a GPS fix at 1000 ms and a network fix at 2000 ms
        // give the network one. On a tie, the provider seen first is kept.
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if ((location != null) && ((newest == null) || (location.getTime() > newest.getTime()))) {
                newest = location;
            }
        }
        return newest;
    }

    public void startUpdates() {
        // Asks for a GPS fix every 1000 ms with no minimum distance; this same object is the
        // listener that stopUpdates removes.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this);
    }

    public void stopUpdates() {
        locationManager.removeUpdates(this);
    }

    /**
     * Each tracked location is recorded in the location store.
     */
    @Override
    public void onLocationChanged(Location location) {
        new SqliteLocationDao(context).persist(new TSLocation(context, location, ActivityRecognitionService.getLastActivity()));
    }
}
