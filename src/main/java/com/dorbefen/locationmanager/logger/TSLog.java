package com.dorbefen.locationmanager.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The library's log: one slf4j logger, and helpers that mark a message by its kind.
 */
public class TSLog {
    public static final Logger logger = LoggerFactory.getLogger("TSLocationManager");

    /**
     * These only build text, and the caller still logs it. For example, ok("x") gives "[OK] x".
     */
    public static String ok(String message) {
        return "[OK] " + message;
    }

    public static String info(String message) {
        return "[INFO] " + message;
    }

    public static String warn(String message) {
        return "[WARN] " + message;
    }

    public static String error(String message) {
        return "[ERROR] " + message;
    }

    public static String header(String message) {
        // For example, header("Start") gives "=== Start ===".
        return "=== " + message + " ===";
    }
}
