package com.dorbefen.locationmanager.scheduler;

import org.json.JSONObject;

/**
 * Posted on the EventBus when a schedule turns tracking on or off.
 */
public class ScheduleEvent {
    public final boolean enabled;
    // The settings after the change.
    public final JSONObject state;

    /**
     * The fields are final, but state is a shared JSONObject whose contents can still change.
     */
    public ScheduleEvent(boolean enabled, JSONObject state) {
        this.enabled = enabled;
        this.state = state;
    }
}
