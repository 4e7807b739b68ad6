/*
 * Wraps one Android fix with a random UUID made at construction, the activity passed in and
 * optional extras, and renders them as one JSON record. renderJson nests latitude, longitude and
 * accuracy under coords and stamps the fix time as a UTC string. Neither the context nor the
 * TSConfig argument is read.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;

import com.dorbefen.locationmanager.adapter.TSConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device fix, with the activity detected at the time and the caller's extras.
 */
public class TSLocation {
    private final String uuid = UUID.randomUUID().toString();
    private final Location location;
    private final String activity;
    private JSONObject extras;

    public TSLocation(Context context, Location location, String activity) {
        this.location = location;
        this.activity = activity;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    public String getUUID() {
        return uuid;
    }

    /**
     * When the fix was taken, in ISO 8601 UTC.
     */
    public String getTimestamp() {
        // A new formatter on each call, because SimpleDateFormat isn't thread-safe. The US locale
        // keeps the digits ASCII. The literal Z is correct only because the next line sets the
        // zone to UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(location.getTime()));
    }

    public JSONObject renderJson(TSConfig config) throws JSONException {
        JSONObject coords = new JSONObject();
        coords.put("latitude", location.getLatitude());
        coords.put("longitude", location.getLongitude());
        coords.put("accuracy", location.getAccuracy());

        JSONObject json = new JSONObject();
        json.put("uuid", uuid);
        json.put("timestamp", getTimestamp());
        json.put("coords", coords);
        json.put("activity", activity);
        // putOpt skips a null value, so a location without extras has no extras key at all, rather
        // than one holding null.
        json.putOpt("extras", extras);
        return json;
    }
}
