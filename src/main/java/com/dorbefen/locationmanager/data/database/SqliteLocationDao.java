/*
 * Stores location records in one SQLite table and implements LocationDAO over it: rows are
 * inserted from a TSLocation or a raw JSONObject, read in full or as a limited batch, taken one at
 * a time with first(), deleted by id, by list, by age or by count, and updated through the unlock
 * overloads. Every public method first gets its handle from openDatabase, which reopens a missing
 * or closed database, and returns an empty list, false, null or -1 when no handle is available.
 * Each database operation runs while holding the monitor of the shared SQLiteDatabase object, so
 * calls on that handle from different threads run one at a time; writes are also wrapped in a
 * transaction. allWithLocking and first write 1 into a column of the rows they return, and the
 * unlock overloads write 0 into a column of all rows, one row or the listed rows. Both persist
 * overloads trim the table after a successful insert whenever the configured maximum is
 * non-negative.
 */
package com.dorbefen.locationmanager.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.data.LocationDAO;
import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SqliteLocationDao implements LocationDAO {
    private static final String TAG = (StringCrypto.decode(StringDecryptor.decrypt("")));
    /**
     * Used to reach the LocationDatabaseHelper singleton and to read TSConfig values such as the
     * ordering direction and the maximum record count.
     */
    private Context context;
    /**
     * Cached handle: null until the first successful open, and replaced by openDatabase whenever
     * it is found null or no longer open, for example after close().
     */
    private SQLiteDatabase database;

    /**
     * Opens the database eagerly; if opening fails the error is only logged, and every later call
     * retries through openDatabase.
     */
    public SqliteLocationDao(Context context) {
        this.context = context;
        openDatabase();
    }

    /**
     * Builds the insert row for a TSLocation: its JSON rendered with the current TSConfig, its
     * UUID, its timestamp and a fourth column set to 0. IOException or JSONException from
     * renderJson propagates to persist(TSLocation), which catches it and returns false.
     */
    private ContentValues locationValues(TSLocation location) throws IOException, JSONException {
        ContentValues values = new ContentValues();
        values.put(StringCrypto.decode(StringDecryptor.decrypt("")), location.renderJson(TSConfig.getInstance(this.context)).toString());
        values.put(StringCrypto.decode(StringDecryptor.decrypt("")), location.getUUID());
        values.put(StringCrypto.decode(StringDecryptor.decrypt("")), location.getTimestamp());
        values.put(StringCrypto.decode(StringDecryptor.decrypt("")), 0);

        return values;
    }

    /**
     * Builds the insert row for a raw JSON object: its full text, one string read from the object
     * by key, and a column set to 0. If getString throws, the error is logged and the values are
     * returned holding only the JSON text, because the first put has already run and the later two
     * never do.
     */
    private ContentValues jsonValues(JSONObject json) {
        ContentValues values = new ContentValues();
        try {
            values.put(StringCrypto.decode(StringDecryptor.decrypt("")), json.toString());
            values.put(StringCrypto.decode(StringDecryptor.decrypt("")), json.getString(StringCrypto.decode(StringDecryptor.decrypt(""))));
            values.put(StringCrypto.decode(StringDecryptor.decrypt("")), 0);
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()), e);
        }
        return values;
    }

    /**
     * Returns the cached handle, opening a writable one through the helper singleton when it is
     * null or closed. On SQLiteCantOpenDatabaseException the failure is logged and the field is
     * returned unchanged; callers treat a null result as unavailable.
     */
    private SQLiteDatabase openDatabase() {
        if (database == null || !database.isOpen()) {
            try {
                LocationDatabaseHelper helper = LocationDatabaseHelper.getInstance(context);
                database = helper.getWritableDatabase();
                TSLog.logger.debug(TSLog.ok(StringCrypto.decode(StringDecryptor.decrypt(""))));
            } catch (SQLiteCantOpenDatabaseException e) {
                TSLog.logger.error(TSLog.error(StringCrypto.decode(StringDecryptor.decrypt(""))), e);
                e.printStackTrace();
            }
        }
        return database;
    }

    /**
     * Maps the current cursor row to a LocationModel that keeps a reference to this DAO, reading
     * one int and three strings by column name. getColumnIndex is resolved on every call, so this
     * works with any column order the query returns.
     */
    private LocationModel readModel(Cursor cursor) {
        return new LocationModel(
                this,
                cursor.getInt(cursor.getColumnIndex(StringCrypto.decode(StringDecryptor.decrypt("")))),
                cursor.getString(cursor.getColumnIndex(StringCrypto.decode(StringDecryptor.decrypt("")))),
                cursor.getString(cursor.getColumnIndex(StringCrypto.decode(StringDecryptor.decrypt("")))),
                cursor.getString(cursor.getColumnIndex(StringCrypto.decode(StringDecryptor.decrypt("")))));
    }
    /**
     * Trims stored LocationModels down to the given maximum record count.
     */
    public void trimRecords(int maxRecords) {
        // Without a handle nothing is trimmed and no error is reported.
        SQLiteDatabase db = openDatabase();
        if (db == null) { return; }

        synchronized (db) {
            db.beginTransaction();
            TSLog.logger.debug(TSLog.info(StringCrypto.decode(StringDecryptor.decrypt("")) + maxRecords));
            // maxRecords is written into the clause text between two fixed fragments and no bind
            // arguments are passed. For example, a value of 500 appears as the literal 500 inside
            // the condition given to delete.
            String sql = StringCrypto.decode(StringDecryptor.decrypt(""))
                         + maxRecords
                         + StringCrypto.decode(StringDecryptor.decrypt(""));
            db.delete(StringCrypto.decode(StringDecryptor.decrypt("")), sql, null);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Reads every row with no selection and no limit, ordered by a fixed fragment followed by the
     * direction string from TSConfig. The flag column is not changed here, unlike allWithLocking.
     */
    @Override
    public List<LocationModel> all() {
        List<LocationModel> result = new ArrayList<>();

        final SQLiteDatabase db = openDatabase();
        if (db == null) {
            return result;
        }
        synchronized (db) {
            Cursor cursor = null;
            try {
                cursor = db.query(false,
                        StringCrypto.decode(StringDecryptor.decrypt("")),
                        null,
                        null,
                        null,
                        null,
                        null,
                        StringCrypto.decode(StringDecryptor.decrypt(""))
                        + TSConfig.getInstance(this.context).getLocationsOrderDirection(), null);
                while (cursor.moveToNext()) {
                    result.add(readModel(cursor));
                }
            } finally {
                // Closing in finally releases the cursor even when readModel throws partway
                // through the rows.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }

    @Override
    public List<LocationModel> allWithLocking(Integer limit) {
        List<LocationModel> result = new ArrayList<>();

        final SQLiteDatabase db = openDatabase();
        if (db == null) { return result; }

        // Any limit of zero or less means no LIMIT clause, so a limit of 0 returns every matching
        // row, while 25 becomes the string "25".
        String limitString = (limit > 0) ? limit.toString() : null;

        synchronized (db) {
            Cursor cursor = null;
            try {
                // Query and update both happen inside the same synchronized block, so no other
                // call on this handle can slip between reading the batch and marking it.
                cursor = db.query(false,
                        StringCrypto.decode(StringDecryptor.decrypt("")),
                        null,
                        StringCrypto.decode(StringDecryptor.decrypt("")),
                        null,
                        null,
                        null,
                        StringCrypto.decode(StringDecryptor.decrypt(""))
                        + TSConfig.getInstance(this.context).getLocationsOrderDirection(),
                        limitString);
                List<Integer> lockedIds = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // Column 0 is read as the row id because the query selects all columns; each
                    // id is collected so the update below touches exactly the rows being returned.
                    lockedIds.add(cursor.getInt(0));
                    result.add(readModel(cursor));
                }
                ContentValues values = new ContentValues();
                values.put(StringCrypto.decode(StringDecryptor.decrypt("")), 1);
                // The ids are joined with a separator and placed between a prefix and a suffix
                // into one condition, so a batch with ids 4, 7 and 9 produces a single update over
                // those three rows. Unlike the write methods, this update is not wrapped in a
                // transaction.
                int lockCount = db.update(
                        StringCrypto.decode(StringDecryptor.decrypt("")),
                        values,
                        StringCrypto.decode(StringDecryptor.decrypt(""))
                                + TextUtils.join(StringCrypto.decode(StringDecryptor.decrypt("")), lockedIds) + StringCrypto.decode(StringDecryptor.decrypt("")),
                        null);
                TSLog.logger.debug(TSLog.ok(StringCrypto.decode(StringDecryptor.decrypt(""))
                        + lockCount + StringCrypto.decode(StringDecryptor.decrypt(""))));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }

    /**
     * A null where clause makes delete remove every row; the method returns true once the delete
     * completes, whatever the number of rows removed.
     */
    @Override
    public boolean clear() {
        final SQLiteDatabase db = openDatabase();
        if (db == null) { return false; }
        synchronized (db) {
            db.beginTransaction();
            db.delete(StringCrypto.decode(StringDecryptor.decrypt("")), null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return true;
    }

    /**
     * Only closes an open handle and leaves the field set; because isOpen then reports false, the
     * next call to any method reopens the database through openDatabase.
     */
    @Override
    public void close() {
        if ((database != null) && database.isOpen()) {
            TSLog.logger.info(TSLog.ok(StringCrypto.decode(StringDecryptor.decrypt(""))));
            database.close();
        }
    }

    /**
     * Returns -1 when no database is available, so callers can tell that case apart from an empty
     * table, which gives 0.
     */
    @Override
    public int count() {
        final SQLiteDatabase db = openDatabase();
        if (db == null) { return -1; }

        int count = 0;

        String sql = StringCrypto.decode(StringDecryptor.decrypt(""));
        synchronized (db) {
            Cursor cursor = null;
            try {
                // The raw query returns one row, and its first column is read as the count after
                // moving to that row.
                cursor = db.rawQuery(sql, null);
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
     * Deletes the row whose id is bound to the single placeholder argument from location.id.
     * Returns true only when exactly one row was removed; the transaction is committed either way,
     * and a mismatch is only logged.
     */
    @Override
    public boolean destroy(final LocationModel location) {
        final SQLiteDatabase db = openDatabase();
        if (db == null) { return false; }

        boolean result = false;

        synchronized (db) {
            db.beginTransaction();
            int affectedRows = db.delete(
                    StringCrypto.decode(StringDecryptor.decrypt("")),
                    StringCrypto.decode(StringDecryptor.decrypt("")), new String[]{location.id.toString()});
            if (affectedRows == 1) {
                TSLog.logger.debug(TSLog.ok(StringCrypto.decode(StringDecryptor.decrypt("")) + location.getUUID()));
            } else {
                TSLog.logger.error(TSLog.error(StringCrypto.decode(StringDecryptor.decrypt("")) + location.getUUID()));
            }
            db.setTransactionSuccessful();
            db.endTransaction();

            result = (affectedRows == 1);
        }
        return result;
    }
    /**
     * Deletes all listed ids in one statement built from a joined id list. Each model is flagged
     * destroyed only when the number of deleted rows equals the list size, so a list with a
     * repeated id or an already deleted row leaves every model unflagged, although the deleted
     * rows stay deleted.
     */
    @Override
    public void destroyAll(final List<LocationModel> locations) {
        final SQLiteDatabase db = openDatabase();
        if (db == null) { return; }

        // Ids are collected before taking the lock, since building the list touches no shared
        // state.
        List<Integer> ids = new ArrayList<>();
        for (LocationModel location: locations) {
            ids.add(location.id);
        }
        synchronized (db) {
            db.beginTransaction();
            Integer affectedRows = db.delete(
                    StringCrypto.decode(StringDecryptor.decrypt("")),
                    StringCrypto.decode(StringDecryptor.decrypt(""))
                    + TextUtils.join(StringCrypto.decode(StringDecryptor.decrypt("")), ids) + StringCrypto.decode(StringDecryptor.decrypt("")), null);
            if (affectedRows == locations.size()) {
                TSLog.logger.debug(TSLog.ok(StringCrypto.decode(StringDecryptor.decrypt("")) + affectedRows + StringCrypto.decode(StringDecryptor.decrypt(""))));
                for (LocationModel model : locations) {
                    model.destroyed = true;
                }
            } else {
                TSLog.logger.error(TSLog.error(StringCrypto.decode(StringDecryptor.decrypt("")) + affectedRows + StringCrypto.decode(StringDecryptor.decrypt(""))));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Returns the first row matching a fixed selection in the configured order, limited by a fixed
     * limit string, then writes 1 into a column of that row by its id. Returns null when there is
     * no handle or no matching row.
     */
    @Override
    public LocationModel first() {
        final SQLiteDatabase db = openDatabase();
        if (db == null) { return null; }

        synchronized (db) {
            Cursor cursor = null;
            try {
                cursor = db.query(false,
                        StringCrypto.decode(StringDecryptor.decrypt("")),
                        null,
                        StringCrypto.decode(StringDecryptor.decrypt("")),
                        null, null, null,
                        StringCrypto.decode(StringDecryptor.decrypt(""))
                        + TSConfig.getInstance(this.context).getLocationsOrderDirection(),
                        StringCrypto.decode(StringDecryptor.decrypt("")));
                if (cursor.moveToFirst()) {
                    LocationModel model = readModel(cursor);

                    ContentValues values = new ContentValues();
                    values.put(StringCrypto.decode(StringDecryptor.decrypt("")), 1);
                    int count = db.update(StringCrypto.decode(StringDecryptor.decrypt("")), values, StringCrypto.decode(StringDecryptor.decrypt("")) + model.id, null);
                    TSLog.logger.debug(TSLog.ok(StringCrypto.decode(StringDecryptor.decrypt("")) + count + StringCrypto.decode(StringDecryptor.decrypt(""))));
                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed before the model reaches the caller.
                    return model;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Inserts a JSON record and returns the UUID stored with it, or null on failure. When the
     * object has no UUID key, a random UUID is generated and put into the caller's own JSONObject,
     * so the caller sees it added after the call.
     */
    @Override
    public String persist(JSONObject json) {
        final SQLiteDatabase db = openDatabase();
        if (db == null) { return null; }

        final String uuid;
        if (!json.has(StringCrypto.decode(StringDecryptor.decrypt("")))) {
            uuid = String.valueOf(UUID.randomUUID());
            try {
                json.put(StringCrypto.decode(StringDecryptor.decrypt("")), uuid);
            } catch (JSONException e) {
                TSLog.logger.error(TSLog.error(StringCrypto.decode(StringDecryptor.decrypt(""))));
                return null;
            }
        } else {
            try {
                uuid = json.getString(StringCrypto.decode(StringDecryptor.decrypt("")));
            } catch (JSONException e) {
                TSLog.logger.error(TSLog.error(StringCrypto.decode(StringDecryptor.decrypt(""))));
                return null;
            }
        }
        // The row is built after the UUID step, so the JSON text stored in the row already
        // contains the generated UUID.
        ContentValues values = jsonValues(json);

        long insertId;
        synchronized (db) {
            db.beginTransaction();
            insertId = db.insert(StringCrypto.decode(StringDecryptor.decrypt("")), null, values);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        // SQLiteDatabase.insert returns -1 on failure, so any non-negative id counts as success.
        if (insertId > -1) {
            TSLog.logger.info(TSLog.ok(StringCrypto.decode(StringDecryptor.decrypt("")) + uuid));
            // A negative maximum turns trimming off; trimRecords runs after the insert lock has
            // been released and takes the lock again on its own.
            int maxRecords = TSConfig.getInstance(this.context).getMaxRecordsToPersist();
            if (maxRecords >= 0) {
                trimRecords(maxRecords);
            }
            return uuid;
        } else {
            TSLog.logger.error(TSLog.error(StringCrypto.decode(StringDecryptor.decrypt("")) + insertId));
        }
        return null;
    }

    /**
     * Inserts a TSLocation and returns whether the insert succeeded. Any Exception, including
     * rendering failures from locationValues, is caught, logged with its stack trace and turned
     * into false.
     */
    @Override
    public boolean persist(TSLocation tsLocation) {
        final SQLiteDatabase db = openDatabase();
        if (db == null) { return false; }

        try {
            ContentValues values = locationValues(tsLocation);

            long insertId;
            synchronized (db) {
                db.beginTransaction();
                insertId = db.insert(StringCrypto.decode(StringDecryptor.decrypt("")), null, values);
                TSLog.logger.info(TSLog.ok(StringCrypto.decode(StringDecryptor.decrypt("")) + tsLocation.getUUID()));
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            // As in persist(JSONObject), trimming follows only a successful insert, and a negative
            // configured maximum skips it.
            if (insertId > -1) {
                int maxRecords = TSConfig.getInstance(this.context).getMaxRecordsToPersist();
                if (maxRecords >= 0) {
                    trimRecords(maxRecords);
                }
                return true;
            } else {
                TSLog.logger.error(TSLog.error(StringCrypto.decode(StringDecryptor.decrypt("")) + insertId));
            }
        } catch (Exception e) {
            TSLog.logger.error(TSLog.error(StringCrypto.decode(StringDecryptor.decrypt("")) + e.getMessage()));
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Deletes by age: days is written into the clause text between two fixed fragments, without
     * bind arguments, in the same way trimRecords handles its count.
     */
    @Override
    public void prune(int days) {
        final SQLiteDatabase db = openDatabase();
        if (db == null) { return; }

        synchronized (db) {
            db.beginTransaction();
            TSLog.logger.debug(TSLog.info(StringCrypto.decode(StringDecryptor.decrypt(""))
                    + days
                    + StringCrypto.decode(StringDecryptor.decrypt(""))));

            String sql = StringCrypto.decode(StringDecryptor.decrypt(""))
                + days
                + StringCrypto.decode(StringDecryptor.decrypt(""));

            db.delete(StringCrypto.decode(StringDecryptor.decrypt("")), sql, null);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * A null where clause makes the update cover every row. update returns a row count that is
     * never negative, so the check is true even for an empty table, and false comes back only when
     * no handle is available.
     */
    @Override
    public boolean unlock() {
        final SQLiteDatabase db = openDatabase();
        if (db == null) { return false; }

        int affectedRows;
        synchronized (db) {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(StringCrypto.decode(StringDecryptor.decrypt("")), 0);
            affectedRows = db.update(StringCrypto.decode(StringDecryptor.decrypt("")), values, null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return (affectedRows >= 0);
    }

    /**
     * Writes 0 into a column of the single row whose id is bound as the placeholder argument.
     * Returns true only when exactly one row changed; the success line is logged whatever the
     * count.
     */
    @Override
    public boolean unlock(final LocationModel location) {
        final SQLiteDatabase db = openDatabase();
        if (db == null) { return false; }

        boolean result = false;

        synchronized (db) {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(StringCrypto.decode(StringDecryptor.decrypt("")), 0);
            int affectedRows = db.update(StringCrypto.decode(StringDecryptor.decrypt("")),
                    values,
                    StringCrypto.decode(StringDecryptor.decrypt("")), new String[]{location.id.toString()});
            db.setTransactionSuccessful();
            db.endTransaction();

            TSLog.logger.debug(TSLog.ok(StringCrypto.decode(StringDecryptor.decrypt("")) + location.getUUID()));

            result = (affectedRows == 1);
        }
        return result;
    }

    /**
     * Updates all listed ids in one statement, reporting success only when the changed row count
     * equals the list size. As with destroyAll, a repeated id in the list makes the counts differ
     * and gives false, even though each listed row was updated.
     */
    @Override
    public boolean unlock(List<LocationModel> locations) {
        final SQLiteDatabase db = openDatabase();
        if (db == null) { return false; }

        boolean result = false;

        List<Integer> ids = new ArrayList<>();
        for (LocationModel loc:locations) {
            ids.add(loc.id);
        }
        // The values are built before taking the lock, since they do not depend on the database.
        ContentValues values = new ContentValues();
        values.put(StringCrypto.decode(StringDecryptor.decrypt("")), 0);

        synchronized (db) {
            db.beginTransaction();
            Integer affectedRows = db.update(StringCrypto.decode(StringDecryptor.decrypt("")),
                    values,
                    StringCrypto.decode(StringDecryptor.decrypt(""))
                            + TextUtils.join(StringCrypto.decode(StringDecryptor.decrypt("")), ids) + StringCrypto.decode(StringDecryptor.decrypt("")), null);
            result = (affectedRows == locations.size());
            if (result) {
                TSLog.logger.debug(TSLog.ok(StringCrypto.decode(StringDecryptor.decrypt("")) + affectedRows + StringCrypto.decode(StringDecryptor.decrypt(""))));
            } else {
                TSLog.logger.error(TSLog.error(StringCrypto.decode(StringDecryptor.decrypt("")) + affectedRows + StringCrypto.decode(StringDecryptor.decrypt(""))));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return result;
    }
}
