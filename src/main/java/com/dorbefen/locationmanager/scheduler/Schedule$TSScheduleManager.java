// Stands in for the missing half of the hidden string layer: it decodes nothing and returns its argument unchanged.
package com.dorbefen.locationmanager.scheduler;

public class Schedule$TSScheduleManager {
    /**
     * Package-private and static, so only code in this package can call it.
     */
    static String onStopJob(String s) {
        return s;
    }
}
