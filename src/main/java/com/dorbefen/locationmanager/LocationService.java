package com.dorbefen.locationmanager;

import android.location.Location;

public class LocationService {
    /**
     * Milliseconds since the fix was taken.
     */
    public static long locationAge(Location location) {
        // A fix stamped 1000 and read at 6000 is 5000 ms old. A stamp ahead of the clock gives a
        // negative age.
        return System.currentTimeMillis() - location.getTime();
    }
}
