/*
 * Stores geofences in a SQLite table on the device and reads them back. The table is reached
 * through LocationDatabaseHelper, and GeofenceDatabase wraps it as a process-wide singleton.
 * geofenceToValues turns a TSGeofence into a row and cursorToGeofence turns a row back into one.
 * Each public operation gets the open database from getDatabase and runs under a lock on that
 * database object. Insert, insertAll, remove, removeAll and getAll clear the shared errors list
 * first and then add messages to it, and getErrors exposes that list to callers.
 */
package com.dorbefen.locationmanager.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GeofenceDatabase {
    /**
     * Single shared instance, created lazily by getInstance through the synchronized
     * createInstance.
     */
    private static GeofenceDatabase sInstance;
    /**
     * Earth radius in kilometres, so queryNearby turns its meter radius into kilometres before
     * dividing by it.
     */
    private static long EARTH_RADIUS = 6371; // <-- Kilometers

    private Context context;
    private SQLiteDatabase database;
    /**
     * Messages from the most recent operation that cleared this list. queryNearby, count and find
     * never clear it, so after those calls it still holds older messages.
     */
    private List<String> errors = new ArrayList<>();

    private GeofenceDatabase(Context context) {
        super();
        this.context = context;
        getDatabase();
    }

    /**
     * Converts degrees to radians, e.g. 180 gives π and 90 gives π/2, whose sine is 1 and cosine
     * is 0.
     */
    private static double toRadians(double deg) {
        return (deg * Math.PI) / 180;
    }

    /**
     * The first check runs without a lock, so two threads can both see null. createInstance is
     * synchronized and checks again, so only one of them builds the instance.
     */
    public static GeofenceDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = createInstance(context);
        }
        return sInstance;
    }

    /**
     * Rebuilds a geofence from the cursor's current row, finding each column by name. The three
     * notify flags read as true only when the stored integer is exactly 1. build() may throw
     * TSGeofence.Exception, which each caller logs before skipping that row.
     */
    private TSGeofence cursorToGeofence(Cursor cursor) throws TSGeofence.Exception {
        int col;

        col = cursor.getColumnIndex(StringHelper.normalize(StringDecryptor.decrypt("")));
        boolean entry = (cursor.getInt(col) == 1);

        col = cursor.getColumnIndex(StringHelper.normalize(StringDecryptor.decrypt("")));
        boolean exit = (cursor.getInt(col) == 1);

        col = cursor.getColumnIndex(StringHelper.normalize(StringDecryptor.decrypt("")));
        boolean dwell = (cursor.getInt(col) == 1);

        TSGeofence.Builder builder = new TSGeofence.Builder()
                .setIdentifier(cursor.getString(cursor.getColumnIndex(StringHelper.normalize(StringDecryptor.decrypt("")))))
                .setRadius(cursor.getFloat(cursor.getColumnIndex(StringHelper.normalize(StringDecryptor.decrypt("")))))
                .setLatitude(cursor.getDouble(cursor.getColumnIndex(StringHelper.normalize(StringDecryptor.decrypt("")))))
                .setLongitude(cursor.getDouble(cursor.getColumnIndex(StringHelper.normalize(StringDecryptor.decrypt("")))))
                .setNotifyOnEntry(entry)
                .setNotifyOnExit(exit)
                .setNotifyOnDwell(dwell)
                .setLoiteringDelay(cursor.getInt(cursor.getColumnIndex(StringHelper.normalize(StringDecryptor.decrypt("")))))
                .setExtras(cursor.getString(cursor.getColumnIndex(StringHelper.normalize(StringDecryptor.decrypt("")))));

        return builder.build();
    }

    /**
     * Builds one row from a geofence. Besides latitude and longitude, it stores the sine and
     * cosine of each in radians. Extras are stored as JSON text, or as null when the geofence has
     * none.
     */
    private ContentValues geofenceToValues(TSGeofence geofence) {
        ContentValues values = new ContentValues();
        JSONObject extras = geofence.getExtras();

        values.put(StringHelper.normalize(StringDecryptor.decrypt("")), geofence.getIdentifier());
        values.put(StringHelper.normalize(StringDecryptor.decrypt("")), geofence.getRadius());
        values.put(StringHelper.normalize(StringDecryptor.decrypt("")), geofence.getLatitude());
        // These precomputed sines and cosines are terms of the spherical law of cosines. With
        // them, the cosine of the angular distance to any origin comes out as sinφ1·sinφ2 +
        // cosφ1·cosφ2·(cosλ1·cosλ2 + sinλ1·sinλ2), using only products and sums.
        values.put(StringHelper.normalize(StringDecryptor.decrypt("")), Math.sin(toRadians(geofence.getLatitude())));
        values.put(StringHelper.normalize(StringDecryptor.decrypt("")), Math.cos(toRadians(geofence.getLatitude())));
        values.put(StringHelper.normalize(StringDecryptor.decrypt("")), geofence.getLongitude());
        values.put(StringHelper.normalize(StringDecryptor.decrypt("")), Math.sin(toRadians(geofence.getLongitude())));
        values.put(StringHelper.normalize(StringDecryptor.decrypt("")), Math.cos(toRadians(geofence.getLongitude())));
        values.put(StringHelper.normalize(StringDecryptor.decrypt("")), geofence.getNotifyOnEntry());
        values.put(StringHelper.normalize(StringDecryptor.decrypt("")), geofence.getNotifyOnExit());
        values.put(StringHelper.normalize(StringDecryptor.decrypt("")), geofence.getNotifyOnDwell());
        values.put(StringHelper.normalize(StringDecryptor.decrypt("")), geofence.getLoiteringDelay());
        values.put(StringHelper.normalize(StringDecryptor.decrypt("")), (extras != null) ? extras.toString() : null);

        return values;
    }

    /**
     * Wraps the application context rather than the caller's, so the long-lived singleton does not
     * keep a short-lived context reachable.
     */
    private static synchronized GeofenceDatabase createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GeofenceDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Runs a limited query on the identifier and reports whether any row matched. The identifier
     * is passed as a selection argument, not spliced into the SQL.
     */
    private boolean exists(String identifier) {
        SQLiteDatabase db = getDatabase();
        String sql = StringHelper.normalize(StringDecryptor.decrypt(""));
        Cursor cursor = db.query(StringHelper.normalize(StringDecryptor.decrypt("")), new String [] {StringHelper.normalize(StringDecryptor.decrypt(""))}, sql, new String[] {identifier}, null, null, null, StringHelper.normalize(StringDecryptor.decrypt("")));
        boolean exists = cursor.getCount() > 0;

        cursor.close();
        return exists;
    }

    private void clearErrors() {
        errors.clear();
    }

    /**
     * Opens the database again whenever the field is null or has been closed. If opening fails, it
     * logs the exception and returns the field unchanged.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            try {
                database = LocationDatabaseHelper.getInstance(context).getWritableDatabase();
                TSLog.logger.debug(TSLog.ok(StringHelper.normalize(StringDecryptor.decrypt(""))));
            } catch (SQLiteCantOpenDatabaseException e) {
                TSLog.logger.error(TSLog.error(StringHelper.normalize(StringDecryptor.decrypt(""))), e);
            }
        }
        return database;
    }

    // Insert an entire collection of geofences;
    // it replaces every stored geofence having the same identifier as one in the collection.
    public int insertAll(List<TSGeofence> geofences) {
        // The errors list is cleared once for the whole batch, so messages from every item build
        // up in it.
        clearErrors();

        SQLiteDatabase db = getDatabase();
        synchronized (db) {

            // All inserts, and the deletes from any replacements, run in a single transaction on
            // this thread. A SQLiteException on one item is caught inside the loop, so the other
            // items still go through.
            db.beginTransaction();
            int geofenceCount = 0;
            for (TSGeofence geofence : geofences) {
                try {

                    ContentValues values = geofenceToValues(geofence);
                    String identifier = geofence.getIdentifier();

                    // Replace the record if it already exists.
                    if (exists(identifier)) {
                        // remove() clears the errors of the items before this one.
                        List<String> earlierErrors = new ArrayList<>(errors);
                        // remove() takes the same lock on db again, which works because Java
                        // monitors are reentrant. For example, with [A, B] where B is already
                        // stored, B's old row is deleted and a new one inserted, and the method
                        // returns 2.
                        remove(identifier);
                        errors.addAll(0, earlierErrors);
                    }

                    // insertOrThrow returns the new row ID or throws SQLiteException, which the
                    // catch below records in errors.
                    long result = db.insertOrThrow(StringHelper.normalize(StringDecryptor.decrypt("")), null, values);

                    if (result > 0) {
                        TSLog.logger.info(TSLog.ok(identifier));
                        geofenceCount++;
                    }
                } catch (SQLiteException e) {
                    errors.add(e.getMessage());
                    TSLog.logger.error(TSLog.error(e.getMessage()), e);
                }
            }

            // The transaction is always marked successful, so the rows that were inserted are
            // committed even when some items failed.
            db.setTransactionSuccessful();
            db.endTransaction();

            return geofenceCount;
        }
    }

    /**
     * Returns the live list itself, so a later clearing operation also changes what an earlier
     * caller holds.
     */
    public List<String> getErrors() {
        return errors;
    }

    /**
     * Returns up to limit geofences near the origin. The SQL is built by concatenating the
     * origin's sines and cosines and the radius cosine as number text. Rows whose geofence fails
     * to build are logged and left out.
     */
    public List<TSGeofence> queryNearby(double meterRadius, double origLat, double origLng, int limit) {
        List<TSGeofence> result = new ArrayList<>();

        SQLiteDatabase db = getDatabase();
        Double origLat_sin = Math.sin(toRadians(origLat));
        Double origLat_cos = Math.cos(toRadians(origLat));
        Double origLng_sin = Math.sin(toRadians(origLng));
        Double origLng_cos = Math.cos(toRadians(origLng));

        // Cosine of the angular radius. For example, 500 m gives 0.5 km / 6371 ≈ 7.85e-5 rad,
        // whose cosine is ≈ 0.9999999969. A larger radius gives a smaller value, so points within
        // range have a distance cosine at or above this value.
        Double lengthUnit = Math.cos(meterRadius / 1000 / EARTH_RADIUS);

        String sql =
            StringHelper.normalize(StringDecryptor.decrypt(""))     + origLat_sin          +
            StringHelper.normalize(StringDecryptor.decrypt(""))     + origLat_cos          +
            StringHelper.normalize(StringDecryptor.decrypt("")) + origLng_cos          +
            StringHelper.normalize(StringDecryptor.decrypt(""))     + origLng_sin          +
            StringHelper.normalize(StringDecryptor.decrypt("")) +
            StringHelper.normalize(StringDecryptor.decrypt("")) +
            StringHelper.normalize(StringDecryptor.decrypt(""))    + lengthUnit           +
                 StringHelper.normalize(StringDecryptor.decrypt("")) + limit;

        // Locking on the shared database object keeps this query from running at the same time as
        // writes made through the same instance.
        synchronized (db) {
            Cursor cursor = null;
            try {

                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {

                    try {
                        result.add(cursorToGeofence(cursor));
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Inserts or replaces one geofence. It returns true only when insertOrThrow produced a
     * positive row ID; on a SQLiteException, result stays 0 and the message goes into errors.
     */
    public boolean insert(TSGeofence geofence) {
        clearErrors();
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            String identifier = "";
            long result = 0;
            try {

                ContentValues values = geofenceToValues(geofence);
                // Reads the identifier back out of the built values rather than from the geofence,
                // so the delete and insert use the same key as the row.
                identifier = values.get(StringHelper.normalize(StringDecryptor.decrypt(""))).toString();

                // Replace the record if it already exists.
                if (exists(identifier)) {
                    // remove() clears errors again, which loses nothing here because the list was
                    // just cleared. It adds a message only if the delete count is not 1.
                    remove(identifier);
                }

                result = db.insertOrThrow(StringHelper.normalize(StringDecryptor.decrypt("")), null, values);
                TSLog.logger.info(TSLog.ok(StringHelper.normalize(StringDecryptor.decrypt("")) + identifier));
            } catch (SQLiteException e) {
                errors.add(e.getMessage());
                TSLog.logger.error(TSLog.error(e.getMessage()), e);
            }

            return (result > 0);
        }

    }

    /**
     @return true if exactly one row was deleted
     */
    public boolean remove(String identifier) {
        clearErrors();

        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            // A count of 0 means no row had this identifier, and a count above 1 means duplicates
            // were removed. Both cases add an error message, and only the first of them is logged
            // as a warning rather than an error.
            int affectedRows = db.delete(StringHelper.normalize(StringDecryptor.decrypt("")), StringHelper.normalize(StringDecryptor.decrypt("")), new String[] { identifier });
            if (affectedRows == 1) {
                TSLog.logger.info(TSLog.ok(identifier));
            } else if (affectedRows == 0) {
                errors.add(StringHelper.normalize(StringDecryptor.decrypt("")) + identifier + StringHelper.normalize(StringDecryptor.decrypt("")));
                TSLog.logger.warn(TSLog.warn(StringHelper.normalize(StringDecryptor.decrypt("")) + identifier));
            } else {
                errors.add(StringHelper.normalize(StringDecryptor.decrypt("")) + identifier + StringHelper.normalize(StringDecryptor.decrypt("")));
                TSLog.logger.error(TSLog.error(StringHelper.normalize(StringDecryptor.decrypt("")) + identifier));
            }

            return (affectedRows == 1);
        }
    }

    /**
     * Runs a single-row query and returns the integer in its first column.
     */
    public int count() {
        SQLiteDatabase db = getDatabase();

        String sql = StringHelper.normalize(StringDecryptor.decrypt(""));

        int count;
        synchronized (db) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                // moveToFirst's result is ignored, so this relies on the query always returning a
                // row.
                cursor.moveToFirst();
                count = cursor.getInt(0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return count;
    }

    /**
     * Returns the first matching geofence, or null when no row matches or the row cannot be turned
     * into a geofence. Messages go only to the log, not to errors.
     */
    public TSGeofence find(String identifier) {
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            TSGeofence geofence = null;
            Cursor cursor = null;
            try {
                cursor = db.query(StringHelper.normalize(StringDecryptor.decrypt("")), null, StringHelper.normalize(StringDecryptor.decrypt("")), new String[]{identifier}, null, null, null, StringHelper.normalize(StringDecryptor.decrypt("")));
                if (cursor.moveToFirst()) {
                    try {
                        geofence = cursorToGeofence(cursor);
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return geofence;
        }
    }

    /**
     * Deletes every row by passing a null where clause. An empty table deletes 0 rows and still
     * counts as success.
     */
    public boolean removeAll() {
        clearErrors();

        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            int affectedRows = db.delete(StringHelper.normalize(StringDecryptor.decrypt("")), null, null);
            if (affectedRows >= 0) { // <-- Interpreting -1 as error.
                TSLog.logger.info(StringHelper.normalize(StringDecryptor.decrypt("")));
            } else {
                errors.add(StringHelper.normalize(StringDecryptor.decrypt("")));
                TSLog.logger.error(TSLog.error(StringHelper.normalize(StringDecryptor.decrypt(""))));
            }

            return (affectedRows >= 0);
        }
    }

    /**
     * Reads every row and every column, in no stated order. Rows that fail to build are logged and
     * skipped and are not added to errors.
     */
    public List<TSGeofence> getAll() {
        clearErrors();
        List<TSGeofence> result = new ArrayList<>();

        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            Cursor cursor = null;
            try {
                cursor = db.query(false, StringHelper.normalize(StringDecryptor.decrypt("")),
                    null,
                    null,
                    null, null, null, null, null);

                while (cursor.moveToNext()) {

                    try {
                        result.add(cursorToGeofence(cursor));
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }
}
