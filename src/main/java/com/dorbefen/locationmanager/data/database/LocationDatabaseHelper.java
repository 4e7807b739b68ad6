/*
 * Opens and maintains the app's location database through a single shared SQLiteOpenHelper at
 * schema version 4. Callers get the helper from getInstance, which builds it once from the
 * application context. SQLiteOpenHelper then calls onCreate for a new database, or onUpgrade or
 * onDowngrade when the stored version differs. A downgrade runs statements chosen by the target
 * version and then rebuilds through onCreate. An upgrade applies the version steps in order and
 * ends with the shared version 4 statements.
 */
package com.dorbefen.locationmanager.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorbefen.locationmanager.logger.TSLog;

public class LocationDatabaseHelper extends SQLiteOpenHelper {

  /**
   * Holds the one shared helper; createInstance sets it and every later getInstance call returns
   * it.
   */
  private static LocationDatabaseHelper instance;

  // If you change the database schema, you must increment the database version.
  private static final int DATABASE_VERSION = 4;

  public static final String TABLE_LOCATIONS = StringCipher.transform(StringDecryptor.decrypt(""));
  public static final String TABLE_GEOFENCES = StringCipher.transform(StringDecryptor.decrypt(""));

  private static final String SQL_CREATE_TABLE            = StringCipher.transform(StringDecryptor.decrypt(""));
  private static final String SQL_CREATE_INDEX            = StringCipher.transform(StringDecryptor.decrypt(""));
  private static final String SQL_UPGRADE_V2              = StringCipher.transform(StringDecryptor.decrypt(""));
  private static final String SQL_UPGRADE_V3              = StringCipher.transform(StringDecryptor.decrypt(""));
  private static final String SQL_UPGRADE_V4              = StringCipher.transform(StringDecryptor.decrypt(""));
  private static final String SQL_DROP_TABLE             = StringCipher.transform(StringDecryptor.decrypt(""));
  private static final String SQL_DELETE_OLD              = StringCipher.transform(StringDecryptor.decrypt(""));
  private static final String SQL_ADD_COLUMN              = StringCipher.transform(StringDecryptor.decrypt(""));
  private static final String SQL_MIGRATE                 = StringCipher.transform(StringDecryptor.decrypt(""));

  private LocationDatabaseHelper(Context context) {
    super(context, StringCipher.transform(StringDecryptor.decrypt("")), null, DATABASE_VERSION);
  }

  /**
   * The first null check runs without a lock, so later calls skip synchronization. Only a null
   * instance reaches the synchronized factory, which checks again so that two racing first callers
   * still end up with one helper.
   */
  public static LocationDatabaseHelper getInstance(Context context) {
    if (instance == null) {
      instance = createInstance(context.getApplicationContext());
    }
    return instance;
  }

  private static synchronized LocationDatabaseHelper createInstance(Context context) {
    if (instance == null) {
      instance = new LocationDatabaseHelper(context.getApplicationContext());
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(SQL_CREATE_TABLE);
    db.execSQL(SQL_CREATE_INDEX);

    TSLog.logger.debug(StringCipher.transform(StringDecryptor.decrypt("")));
    TSLog.logger.debug(StringCipher.transform(StringDecryptor.decrypt("")));
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The target version picks the steps. Version 1 runs SQL_DROP_TABLE and falls through into
    // SQL_DELETE_OLD, version 2 runs only SQL_DELETE_OLD, and any other version runs
    // SQL_DROP_TABLE. Every case then calls onCreate.
    switch(newVersion) {
      case 1:
        db.execSQL(SQL_DROP_TABLE);
      case 2:
        db.execSQL(SQL_DELETE_OLD);
        break;
      default:
        db.execSQL(SQL_DROP_TABLE);
        break;
    }
    onCreate(db);
  }
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    final String TAG = StringCipher.transform(StringDecryptor.decrypt(""));
    Log.i(TAG, StringCipher.transform(StringDecryptor.decrypt("")) + oldVersion + StringCipher.transform(StringDecryptor.decrypt("")) + newVersion);
    // Version 1 falls through into the version 2 upgrade; unknown versions are left untouched
    switch (oldVersion) {
      case 1:
        db.execSQL(SQL_UPGRADE_V2);
      case 2:
        // A failure here is only logged, so the upgrade still reaches the version 4 steps after
        // the break.
        try {
          db.execSQL(SQL_UPGRADE_V3);
        } catch (SQLiteException e) {
          Log.i(TAG, StringCipher.transform(StringDecryptor.decrypt("")) + e.getMessage());
        }
        break;
      case 3:
        break;
      default:
        return;
    }

    // Old versions 1, 2 and 3 all reach this point. For example, old version 2 runs
    // SQL_UPGRADE_V3, then SQL_UPGRADE_V4, then SQL_ADD_COLUMN. A failing column statement is
    // logged and not rethrown.
    db.execSQL(SQL_UPGRADE_V4);
    try {
      db.execSQL(SQL_ADD_COLUMN);
    } catch (SQLiteException e) {
      Log.i(TAG, StringCipher.transform(StringDecryptor.decrypt("")) + e.getMessage());
    }
  }
}
