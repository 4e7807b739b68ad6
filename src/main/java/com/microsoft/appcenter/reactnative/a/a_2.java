/*
 * Configures App Center for an Application, registering wrapper SDK details first and reading the
 * app secret from a bundled JSON asset, cached in a static field.
 */
package com.microsoft.appcenter.reactnative.a;

import android.app.Application;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.ingestion.models.WrapperSdk;

import java.io.InputStream;

import org.json.JSONObject;

public class a_2 {
    private static String appSecret;
    private static Application application;
    private static WrapperSdk wrapperSdk = new WrapperSdk();

    public static void a(Application app) {
        // Returns early once App Center is configured, leaving stored state unchanged.
        if (AppCenter.isConfigured()) {
            return;
        }
        application = app;
        wrapperSdk.setWrapperSdkVersion("1.7.1");
        wrapperSdk.setWrapperSdkName("appcenter.react-native");
        AppCenter.setWrapperSdk(wrapperSdk);
        // application must be assigned first, since a() reads the asset through it.
        AppCenter.configure(application, a());
    }

    public static String a() {
        if (appSecret == null) {
            try {
                InputStream is = application.getAssets().open("appcenter-config.json");
                // available() is taken as the whole asset size, and one read fills the buffer.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String json = new String(buffer, "UTF-8");
                JSONObject obj = new JSONObject(json);
                // Any failure leaves appSecret null, so null is returned and the next call
                // retries.
                appSecret = obj.getString("app_secret");
            } catch (Exception e) {
                // Ignore
            }
        }
        return appSecret;
    }
}
