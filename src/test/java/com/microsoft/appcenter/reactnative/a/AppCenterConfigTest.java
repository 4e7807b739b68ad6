/*
 * Checks that after a_2.a is called with the application, AppCenter.isConfigured reports the SDK
 * as configured, and that a_2.a() then returns the value asserted below.
 */
package com.microsoft.appcenter.reactnative.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.microsoft.appcenter.AppCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCenterConfigTest {
    @Test
    public void configuresAppCenterWithTheSecretFromTheAssets() {
        Application app = RuntimeEnvironment.getApplication();

        a_2.a(app);

        assertTrue(AppCenter.isConfigured());
        assertEquals("00000000-0000-0000-0000-000000000000", a_2.a());
    }
}
