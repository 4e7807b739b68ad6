package com.microsoft.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.microsoft.appcenter.reactnative.a.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCenterConfigTest {
    @Test
    public void configuresAppCenterOnceWithTheSecretFromTheAssets() {
        Application app = RuntimeEnvironment.getApplication();

        a_2.a(app);

        assertTrue(b_2.c());
        assertNotNull(b_2.wrapperSdk);
        assertEquals("00000000-0000-0000-0000-000000000000", b_2.appSecret);

        a_2.a(new Application());

        assertSame(app, b_2.application);
    }
}
