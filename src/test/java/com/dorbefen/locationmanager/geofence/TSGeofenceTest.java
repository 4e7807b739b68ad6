/*
 * Exercises TSGeofence.Builder: extras text is read back as JSON or as null, and each of build's
 * checks throws TSGeofence.Exception for one bad value.
 */
package com.dorbefen.locationmanager.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TSGeofenceTest {
    /**
     * A geofence that passes every check. Each case changes one field from it, so that field alone
     * decides the outcome.
     */
    private TSGeofence.Builder home() {
        return new TSGeofence.Builder().setIdentifier("home").setRadius(200).setLatitude(45.5).setLongitude(-73.6);
    }

    @Test
    public void storedExtrasAreReadBackAsJsonOrNull() throws Exception {
        assertEquals(3, home().setExtras("{\"floor\":3}").build().getExtras().getInt("floor"));
        assertNull(home().build().getExtras());
    }

    @Test
    public void geofenceThatCannotBeMadeThrows() {
        // One case per check in build, in build's order: empty identifier, zero radius, latitude
        // beyond 90, then malformed extras.
        assertThrows(TSGeofence.Exception.class, () -> home().setIdentifier("").build());
        assertThrows(TSGeofence.Exception.class, () -> home().setRadius(0).build());
        assertThrows(TSGeofence.Exception.class, () -> home().setLatitude(91).build());
        assertThrows(TSGeofence.Exception.class, () -> home().setExtras("{floor").build());
    }
}
