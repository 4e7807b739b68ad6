package com.dorbefen.locationmanager;

/**
 * Every fix that TSLocationManager records carries this value as its activity.
 */
public class ActivityRecognitionService {
    /**
     * The last detected activity. This host detects none, so it is "unknown" until one is.
     */
    public static String getLastActivity() {
        return "unknown";
    }
}
