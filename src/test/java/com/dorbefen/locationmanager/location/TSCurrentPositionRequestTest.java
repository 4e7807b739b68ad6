/*
 * Checks when a current-position request reuses the device's cached GPS fix. Each test plants a
 * fix of a given age and accuracy, then builds a request that wants 50 m accuracy within a given
 * maximum age. It then looks at what reached the callback and at the request's state. A reused fix
 * must arrive with the request's extras and leave state at 0; otherwise the callback receives
 * nothing.
 */
package com.dorbefen.locationmanager.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dorbefen.locationmanager.Singletons;
import com.dorbefen.locationmanager.adapter.TSConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TSCurrentPositionRequestTest {
    private Context context;
    private TSLocation received;

    @Before
    public void setUp() throws Exception {
        // Cleared so the manager is rebuilt on this test's Application, whose LocationManager
        // holds the planted fixes.
        Singletons.reset(TSLocationManager.class);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The fix time is set ageMillis before now, so the request sees that age plus the few
     * milliseconds the test takes.
     */
    private void setLastFix(long ageMillis, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.5);
        location.setLongitude(-73.6);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - ageMillis);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Building is the whole action: each test asserts on the callback right after build returns.
     */
    private TSCurrentPositionRequest request(long maximumAge, JSONObject extras) {
        return new TSCurrentPositionRequest.Builder(context)
                .setDesiredAccuracy(50)
                .setExtras(extras)
                .setCallback(location -> received = location)
                .setMaximumAge(maximumAge)
                .build();
    }

    @Test
    public void freshAccurateFixIsHandedToTheCallbackWithTheExtras() throws Exception {
        setLastFix(5000, 20);

        TSCurrentPositionRequest request = request(60000, new JSONObject().put("trip", 7));

        assertEquals(0, request.state);
        JSONObject json = received.renderJson(TSConfig.getInstance(context));
        assertEquals(45.5, json.getJSONObject("coords").getDouble("latitude"), 0);
        assertEquals(7, json.getJSONObject("extras").getInt("trip"));
    }

    @Test
    public void fixOlderThanMaximumAgeIsNotReused() {
        // 120000 ms old against a 60000 ms maximum, with 20 m accuracy inside the 50 m wanted, so
        // age alone must rule it out.
        setLastFix(120000, 20);
        request(60000, null);
        assertNull(received);
    }

    @Test
    public void fixLessAccurateThanDesiredIsNotReused() {
        // Fresh at 5000 ms, but 80 m accuracy exceeds the 50 m wanted.
        setLastFix(5000, 80);
        request(60000, null);
        assertNull(received);
    }

    @Test
    public void maximumAgeZeroNeverReusesTheFix() {
        // A fix 0 ms old is still not reused when the maximum age is 0.
        setLastFix(0, 20);
        request(0, null);
        assertNull(received);
    }

    @Test
    public void noFixLeavesTheRequestWaiting() {
        // No fix is planted, so state must still be 1, the waiting value.
        TSCurrentPositionRequest request = request(60000, null);
        assertEquals(1, request.state);
        assertNull(received);
    }
}
