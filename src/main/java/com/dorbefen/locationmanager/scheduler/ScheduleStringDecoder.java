// Stands in for the missing half of the hidden string layer: it decodes nothing and returns its argument unchanged.
package com.dorbefen.locationmanager.scheduler;

public class ScheduleStringDecoder {
    /**
     * Package-private and static, so only code in this package can call it.
     */
    static String decryptString(String s) {
        return s;
    }
}
