/*
 * Opens the app's SQLite database through OrmLite, creates the stop, location, line and location
 * history tables, and hands out one cached DAO per table. onUpgrade moves data forward. A database
 * below version 3 gets fresh tables from onCreate and has its legacy rows copied in, while a
 * version 3 database is altered in place. The shared preferences opened in the constructor are
 * read only by that version 3 step, to turn stored default from and to ids into typed location
 * rows.
 */
package com.renvafen.andropas;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renvafen.andropas.dao.LineWrapper;
import com.renvafen.andropas.dao.LocationHistoryWrapper;
import com.renvafen.andropas.dao.LocationWrapper;
import com.renvafen.andropas.dao.StopWrapper;
import com.renvafen.andropas.pojo.Location;
import com.renvafen.andropas.pojo.Stop;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "andropas";
    /**
     * The Android open helper compares this with the version stored in the file: a new file leads
     * to onCreate, and a lower stored number leads to onUpgrade with both values.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Each DAO field starts null and is filled by its getter on first use, so later calls reuse
     * the same object.
     */
    private Dao<StopWrapper, Integer> stopDao;
    private Dao<LocationWrapper, Integer> locationDao;
    private Dao<LineWrapper, Integer> lineDao;
    private Dao<LocationHistoryWrapper, Integer> locationHistoryDao;

    private SharedPreferences prefs;

    public DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        prefs = ctx.getSharedPreferences(Misc.PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource cs) {
        // All four tables share one try block, so if one createTable fails the tables after it are
        // not made; the error is only logged and the caller carries on.
        try {
            TableUtils.createTable(cs, StopWrapper.class);
            TableUtils.createTable(cs, LocationWrapper.class);
            TableUtils.createTable(cs, LineWrapper.class);
            TableUtils.createTable(cs, LocationHistoryWrapper.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create databases", e);
        }
    }

    public Dao<StopWrapper, Integer> getStopDao() throws SQLException {
        if (stopDao == null) {
            stopDao = getDao(StopWrapper.class);
        }
        return stopDao;
    }

    public Dao<LocationWrapper, Integer> getLocationDao() throws SQLException {
        if (locationDao == null) {
            locationDao = getDao(LocationWrapper.class);
        }
        return locationDao;
    }

    public Dao<LineWrapper, Integer> getLineDao() throws SQLException {
        if (lineDao == null) {
            lineDao = getDao(LineWrapper.class);
        }
        return lineDao;
    }

    public Dao<LocationHistoryWrapper, Integer> getLocationHistoryDao() throws SQLException {
        if (locationHistoryDao == null) {
            locationHistoryDao = getDao(LocationHistoryWrapper.class);
        }
        return locationHistoryDao;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource cs, int oldV, int newV) {
        Log.i(Application.TAG, "old db version: " + oldV);
        Log.i(Application.TAG, "new db version: " + newV);

        // Copies the legacy tables into the tables of this version, which onCreate makes.
        if (oldV < 3) {
            // Do the migration to the first OrmLite version
            onCreate(sqLiteDatabase, cs);
            // The history copy has its own try, so if one create fails the remaining history rows
            // are skipped but the stop and location copies below still run.
            try {
                Dao<LocationHistoryWrapper, Integer> locationHistoryDao = getLocationHistoryDao();
                Cursor cursor = sqLiteDatabase.query("history_location", new String[]{"text"}, null, null, null, null, null);
                // On an empty table moveToFirst leaves the cursor after the last row, so the loop
                // body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    locationHistoryDao.create(new LocationHistoryWrapper(cursor.getString(0)));
                    cursor.moveToNext();
                }
                cursor.close();
            } catch (SQLException e) {
                Log.e(Application.TAG, Log.getStackTraceString(e));
            }

            // Stops are read into a list and the cursor is closed before any insert, so reading
            // the old table and writing the new one do not overlap.
            List<Stop> stops = new ArrayList<Stop>();
            // Legacy columns map to Stop fields as name1 to name, shortCode to codeShort and
            // username to favoriteName, while code and city keep their names.
            Cursor cursor = sqLiteDatabase.query("favorite_stop", new String[]{"name1", "code", "shortCode", "username", "city"}, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Stop stop = new Stop();
                stop.name = cursor.getString(0);
                stop.code = cursor.getString(1);
                stop.codeShort = cursor.getString(2);
                stop.favoriteName = cursor.getString(3);
                stop.city = cursor.getString(4);
                stops.add(stop);
                cursor.moveToNext();
            }
            cursor.close();
            try {
                Dao<StopWrapper, Integer> stopDao = getStopDao();
                for (Stop stop : stops) {
                    stopDao.create(new StopWrapper(stop));
                }
            } catch (SQLException e) {
                Log.e(Application.TAG, Log.getStackTraceString(e));
            }

            List<Location> locations = new ArrayList<Location>();
            cursor = sqLiteDatabase.query("favorite_location", new String[]{"name1", "lon", "lat", "username", "city"}, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Location location = new Location();
                location.name = cursor.getString(0);
                // The two doubles are joined as lon then lat, so columns holding 24.94 and 60.17
                // become the string 24.94,60.17.
                location.coords = String.valueOf(cursor.getDouble(1)) + "," + String.valueOf(cursor.getDouble(2));
                location.favoriteName = cursor.getString(3);
                location.city = cursor.getString(4);
                // Marked as a favourite, as the version 4 step below does for version 3 rows.
                location.type = LocationWrapper.TYPE_FAVORITE;
                locations.add(location);
                cursor.moveToNext();
            }
            cursor.close();
            try {
                Dao<LocationWrapper, Integer> locationDao = getLocationDao();
                for (Location location : locations) {
                    locationDao.create(new LocationWrapper(location));
                }
            } catch (SQLException e) {
                Log.e(Application.TAG, Log.getStackTraceString(e));
            }
        }

        // Runs only from version 3 to exactly 4: a legacy database got the version 4 tables from
        // onCreate above, and a later DATABASE_VERSION would skip this step for old databases.
        if (oldV == 3 && newV == 4) {
            // The existing tables are altered rather than recreated, so their rows are kept; the
            // lines table is the only one new in version 4.
            try {
                TableUtils.createTable(cs, LineWrapper.class);

                // This sets the cached field directly, so getLocationDao later returns this same
                // DAO.
                locationDao = getDao(LocationWrapper.class);
                // The added columns have no default, so old rows hold NULL in them; the UPDATE
                // below fills only type, leaving time and position NULL.
                locationDao.executeRaw("ALTER TABLE locations ADD COLUMN type INTEGER");
                locationDao.executeRaw("ALTER TABLE locations ADD COLUMN time LONG");
                locationDao.executeRaw("ALTER TABLE locations ADD COLUMN position INTEGER");

                // executeRaw runs any statement on the connection, so the stops table can be
                // altered through the location DAO.
                locationDao.executeRaw("ALTER TABLE stops ADD COLUMN position INTEGER");

                // Mark all existing favorites with type 1
                locationDao.executeRaw("UPDATE locations SET type=1");

                // Add old default from to favorite list
                int defaultFromId = prefs.getInt(Misc.PREF_DEFAULT_FROM, -1);
                // The stored id defaults to -1 when no default was saved, and this test also skips
                // 0 and any other non-positive id.
                if (defaultFromId > 0) {
                    LocationWrapper location = locationDao.queryForId(defaultFromId);
                    if (location != null) {
                        // Clearing the id makes create insert a new row with a fresh id instead of
                        // rewriting the found one. For example, favorite row 5 stays with type 1,
                        // and a copy of it is added as the default from entry.
                        location.id = null;
                        location.type = LocationWrapper.TYPE_DEFAULT_FROM;
                        locationDao.create(location);
                    }
                }

                // Add old default to to favorite list
                int defaultToId = prefs.getInt(Misc.PREF_DEFAULT_TO, -1);
                // Same copy as above for the saved destination, stored with the default to type.
                if (defaultToId > 0) {
                    LocationWrapper location = locationDao.queryForId(defaultToId);
                    if (location != null) {
                        location.id = null;
                        location.type = LocationWrapper.TYPE_DEFAULT_TO;
                        locationDao.create(location);
                    }
                }
            } catch (SQLException e) {
                // One failure here stops the remaining upgrade steps; thrown on, it rolls the
                // upgrade back, so the version is not recorded as upgraded.
                Log.e(DatabaseHelper.class.getName(), "Error upgrading database version 3 to 4", e);
                throw new RuntimeException(e);
            }
        }
    }

}
