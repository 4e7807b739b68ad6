package com.dorbefen.locationmanager.location;

/**
 * Receives the location that a request resolves to.
 */
public interface TSLocationCallback {
    /**
     * It has a single method, so a lambda can implement it, as the tests do.
     */
    void onLocation(TSLocation location);
}
