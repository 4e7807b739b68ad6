package com.microsoft.appcenter.reactnative.a;

import android.app.Application;

import com.microsoft.appcenter.b_2;
import com.microsoft.appcenter.c.a.i;

import java.io.InputStream;

import org.json.JSONObject;

public class a_2 {
    private static String a;
    private static Application b;
    private static i c = new i();

    public static void a(Application app) {
        if (b_2.c()) {
            return;
        }
        b = app;
        c.o("1.7.1");
        c.p("appcenter.react-native");
        b_2.a(c);
        b_2.a(b, a());
    }

    public static String a() {
        if (a == null) {
            try {
                InputStream is = b.getAssets().open("appcenter-config.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String json = new String(buffer, "UTF-8");
                JSONObject obj = new JSONObject(json);
                a = obj.getString("app_secret");
            } catch (Exception e) {
                // Ignore
            }
        }
        return a;
    }
}
