/*
 * Declares the location store's operations on records returned as LocationModel: reading,
 * counting, destroying, pruning, unlocking, and persisting either a TSLocation or raw JSON.
 * TSLocationManager persists each tracked fix through the SQLite implementation.
 */
package com.dorbefen.locationmanager.data;

import com.dorbefen.locationmanager.location.TSLocation;

import java.util.List;

import org.json.JSONObject;

/**
 * The location store.
 */
public interface LocationDAO {
    List<LocationModel> all();

    List<LocationModel> allWithLocking(Integer limit);

    boolean clear();

    void close();

    int count();

    boolean destroy(LocationModel location);

    void destroyAll(List<LocationModel> locations);

    LocationModel first();

    String persist(JSONObject json);

    boolean persist(TSLocation location);

    void prune(int days);

    boolean unlock();

    boolean unlock(LocationModel location);

    boolean unlock(List<LocationModel> locations);
}
