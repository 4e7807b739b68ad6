// Stand-in for AppCenter's entry class (outside code under a shrunk name; its service can't be had here).
// It records the wrapper SDK and the configuration it is given, and sends nothing.
package com.microsoft.appcenter;

import android.app.Application;

import com.microsoft.appcenter.c.a.i;

public class b_2 {
    static i wrapperSdk;
    static Application application;
    static String appSecret;

    /**
     * Whether AppCenter is configured.
     */
    public static boolean c() {
        return application != null;
    }

    /**
     * Sets the wrapper SDK.
     */
    public static void a(i sdk) {
        wrapperSdk = sdk;
    }

    /**
     * Configures AppCenter with the app secret.
     */
    public static void a(Application app, String secret) {
        application = app;
        appSecret = secret;
    }
}
