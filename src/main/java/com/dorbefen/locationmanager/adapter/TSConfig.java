/*
 * Holds the library's settings in one process-wide instance, created with fixed defaults on the
 * first getInstance call; the context argument is not read. Only enabled has a setter,
 * TSScheduleManager walks getSchedule for its rules, and toJson snapshots every field into a fresh
 * JSONObject.
 */
package com.dorbefen.locationmanager.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The library's settings, held for the process with plain defaults.
 */
public class TSConfig {
    private static TSConfig instance;

    private Boolean enabled = false;
    private Boolean schedulerEnabled = false;
    // Schedule rules, each parsed by Schedule.
    private List<String> schedule = new ArrayList<>();
    private String locationsOrderDirection = "ASC";
    // A negative maximum keeps every record.
    private int maxRecordsToPersist = -1;

    public static synchronized TSConfig getInstance(Context context) {
        if (instance == null) {
            instance = new TSConfig();
        }
        return instance;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getSchedulerEnabled() {
        return schedulerEnabled;
    }

    public List<String> getSchedule() {
        return schedule;
    }

    public String getLocationsOrderDirection() {
        return locationsOrderDirection;
    }

    public int getMaxRecordsToPersist() {
        return maxRecordsToPersist;
    }

    /**
     * Map.of takes no null values, so toJson throws NullPointerException once setEnabled has been
     * given null; the schedule list goes into the JSON as an array.
     */
    public JSONObject toJson() {
        return new JSONObject(Map.of(
                "enabled", enabled,
                "schedulerEnabled", schedulerEnabled,
                "schedule", schedule,
                "locationsOrderDirection", locationsOrderDirection,
                "maxRecordsToPersist", maxRecordsToPersist));
    }
}
