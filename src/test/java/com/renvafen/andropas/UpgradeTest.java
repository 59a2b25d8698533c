/*
 * Checks that favourites, default places and search history survive when the app opens a database
 * written by an older version. Each test builds the old database file by hand, sets its version,
 * and closes it before MainActivity is built; opening the activity then has the app's helper
 * upgrade the file. A version-3 file stores stops and places as JSON rows, while the version-2
 * file uses separate columns. Results are read back through FavoritesTest's helpers and the
 * helper's location history DAO.
 */
package com.renvafen.andropas;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.renvafen.andropas.activities.MainActivity;
import com.renvafen.andropas.dao.LocationHistoryWrapper;
import com.renvafen.andropas.pojo.Location;
import com.renvafen.andropas.pojo.Stop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class UpgradeTest extends AppTest {

    /**
     * Opens the file named "andropas" in the app's database directory and sets its user version.
     * That version is what an open helper compares with its own to decide whether to run an
     * upgrade.
     */
    static SQLiteDatabase oldDatabase(int version) {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("andropas"), null);
        db.setVersion(version);
        return db;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void aVersion3DatabaseKeepsItsFavouritesAndDefaults() {
        SQLiteDatabase db = oldDatabase(3);
        db.execSQL("CREATE TABLE stops (_id INTEGER PRIMARY KEY AUTOINCREMENT, json VARCHAR)");
        db.execSQL("CREATE TABLE locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, json VARCHAR)");
        db.execSQL("CREATE TABLE locationHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR NOT NULL UNIQUE)");
        Stop stop = new Stop();
        stop.name = "Kamppi";
        stop.gtfsId = "HSL:1040602";
        stop.favoriteName = "Work";
        // In version 3, a stop is one JSON text column, with its favourite name inside the JSON.
        db.execSQL("INSERT INTO stops (json) VALUES (?)", new Object[]{stop.toJson()});
        for (String[] place : new String[][]{{"Kiasma", "Museum", "24.9365,60.1717"}, {"Itis", "Mall", "25.083,60.2106"}}) {
            Location location = new Location();
            location.name = place[0];
            location.favoriteName = place[1];
            location.coords = place[2];
            db.execSQL("INSERT INTO locations (json) VALUES (?)", new Object[]{location.toJson()});
        }
        // The file must be closed before the activity opens it through the app's helper.
        db.close();
        // The defaults are locations row ids. Kiasma got _id 1 and Itis _id 2 from AUTOINCREMENT,
        // so from=2 should show Itis and to=1 should show Kiasma.
        RuntimeEnvironment.getApplication().getSharedPreferences(Misc.PREFERENCES, 0).edit()
                .putInt(Misc.PREF_DEFAULT_FROM, 2).putInt(Misc.PREF_DEFAULT_TO, 1).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Itis", text(main, R.id.from));
        assertEquals("Kiasma", text(main, R.id.to));
        assertEquals(Arrays.asList("Work"), FavoritesTest.names(FavoritesTest.section(main, FavoritesTest.STOPS)));
        assertEquals(Arrays.asList("Museum", "Mall"), FavoritesTest.names(FavoritesTest.section(main, FavoritesTest.PLACES)));
    }

    @Test
    public void aLegacyDatabaseKeepsItsFavouritesAndHistory() throws Exception {
        SQLiteDatabase db = oldDatabase(2);
        // The version-2 layout keeps each field in its own column, and the user's favourite name
        // in username.
        db.execSQL("CREATE TABLE history_location (_id INTEGER PRIMARY KEY, text TEXT)");
        db.execSQL("CREATE TABLE favorite_stop (_id INTEGER PRIMARY KEY, name1 TEXT, code TEXT, shortCode TEXT, username TEXT, city TEXT)");
        db.execSQL("CREATE TABLE favorite_location (_id INTEGER PRIMARY KEY, name1 TEXT, lon REAL, lat REAL, username TEXT, city TEXT)");
        db.execSQL("INSERT INTO history_location (text) VALUES ('Mannerheimintie 1'), ('Aleksanterinkatu 52')");
        db.execSQL("INSERT INTO favorite_stop (name1, code, shortCode, username, city) VALUES ('Kamppi', '1040602', 'H0302', 'Work', 'Helsinki')");
        db.execSQL("INSERT INTO favorite_location (name1, lon, lat, username, city) VALUES ('Kiasma', 24.9365, 60.1717, 'Museum', 'Helsinki')");
        db.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Work"), FavoritesTest.names(FavoritesTest.section(main, FavoritesTest.STOPS)));
        assertEquals(Arrays.asList("Museum"), FavoritesTest.names(FavoritesTest.section(main, FavoritesTest.PLACES)));
        // History must keep its rows in insertion order, so "Mannerheimintie 1" comes first.
        List<LocationHistoryWrapper> history = main.getHelper().getLocationHistoryDao().queryForAll();
        assertEquals(2, history.size());
        assertEquals("Mannerheimintie 1", history.get(0).name);
    }
}
