/*
 * Tests SearchActivity's place, stop and line searches through its SearchView. open() builds the
 * activity from an intent and waits for the view, type() sets the query without submitting it, and
 * results() polls until the list shows rows. With ACTION_PICK a tap returns the chosen place as
 * JSON and echoes the target extra. Without it, a tap opens a favourite dialog or another
 * activity. Other tests cover history order, the minimum query length, the pause before a search,
 * a request dropped when the text is cut, and error texts, using serverDown and the local graphql
 * server.
 */
package com.renvafen.andropas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.renvafen.andropas.activities.LineActivity;
import com.renvafen.andropas.activities.SearchActivity;
import com.renvafen.andropas.activities.StopActivity;
import com.renvafen.andropas.dao.LocationWrapper;
import com.renvafen.andropas.fragments.FavoriteFragment;
import com.renvafen.andropas.pojo.Location;
import com.renvafen.andropas.pojo.Stop;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

public class SearchActivityTest extends AppTest {

    static SearchActivity open(Intent intent) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The SearchView can appear after setup returns, so later calls to type would find nothing
        // without this wait.
        waitFor("the search menu", () -> find(activity.getWindow().getDecorView(), SearchView.class) != null);
        return activity;
    }

    static SearchActivity open(int type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra(SearchActivity.TYPE, type));
    }

    static void type(SearchActivity activity, String query) {
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery(query, false);
    }

    static ListView results(SearchActivity activity) {
        ListView list = activity.findViewById(R.id.list);
        // Waits for rows and a visible list together, because the list can hold stale rows while
        // hidden.
        waitFor("results", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
        return list;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The favourite dialog the activity shows, once the licence check has let it stay. */
    static FavoriteFragment favoriteDialog(android.app.Activity activity) {
        // Idling the main looper first runs pending fragment transactions, so a dialog just shown
        // is already added. It returns null when no added FavoriteFragment exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof FavoriteFragment && fragment.isAdded()) {
                return (FavoriteFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void placeSearchListsPlacesAndATapPicksOrSavesThem() {
        // ACTION_PICK with target "to" makes a tap return a result instead of saving the place.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).setAction(Intent.ACTION_PICK)
                .putExtra(SearchActivity.TYPE, SearchActivity.TYPE_LOCATION).putExtra("target", "to");
        SearchActivity picking = open(pick);
        type(picking, "kaivo");
        ListView list = results(picking);
        // The rows keep the order the answer gives: Kaivohuone first, then Kaivopuisto.
        assertEquals("Kaivohuone, Helsinki", text(list.getAdapter().getView(0, null, list), R.id.text1));
        assertEquals("Kaivopuisto, Helsinki", text(list.getAdapter().getView(1, null, list), R.id.text1));
        list.performItemClick(null, 0, 0);
        Intent result = shadowOf(picking).getResultIntent();
        assertEquals("to", result.getStringExtra("target"));
        assertEquals("Kaivohuone", Location.fromJsonObject(result.getStringExtra("location")).name);
        // Picking sets the result and finishes the activity.
        assertTrue(picking.isFinishing());

        installPro();
        // Without ACTION_PICK, tapping a place opens the favourite dialog with its name filled in.
        SearchActivity saving = open(SearchActivity.TYPE_LOCATION);
        type(saving, "kaivo");
        results(saving).performItemClick(null, 0, 0);
        assertEquals("Kaivohuone", text(favoriteDialog(saving).getDialog().getWindow().getDecorView(), R.id.favoriteName));
    }

    @Test
    public void stopSearchOpensTheStopAndItsStarSavesIt() {
        installPro();
        SearchActivity activity = open(SearchActivity.TYPE_STOP);
        type(activity, "kamp");
        ListView list = results(activity);
        Stop stop = (Stop) list.getAdapter().getItem(0);
        assertEquals("Kamppi", stop.name);
        View row = list.getAdapter().getView(0, null, list);
        // The second line of a stop row shows the stop's code.
        assertEquals("H0302", text(row, R.id.text2));

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopActivity.class.getName(), intent.getComponent().getClassName());
        // A row tap opens the stop by its gtfsId under "id".
        assertEquals("HSL:1040602", intent.getStringExtra("id"));

        // The star is a separate control from the row: it opens the favourite dialog instead of
        // the stop.
        row.findViewById(R.id.favorite).performClick();
        assertEquals("Kamppi", text(favoriteDialog(activity).getDialog().getWindow().getDecorView(), R.id.favoriteName));
    }

    @Test
    public void lineSearchStartsAtOneCharacterAndShowsTypeCodeAndName() {
        installPro();
        SearchActivity activity = open(SearchActivity.TYPE_LINE);
        // A single character is enough for a line search, and this query matches exactly one line.
        type(activity, "4");
        ListView list = results(activity);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("4", text(row, R.id.text1));
        assertEquals("Munkkiniemi - Kauppatori", text(row, R.id.text2));
        assertEquals(R.drawable.line_tram, shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LineActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("HSL:1004", intent.getStringExtra("id"));

        row.findViewById(R.id.favorite).performClick();
        assertEquals("4", text(favoriteDialog(activity).getDialog().getWindow().getDecorView(), R.id.favoriteName));
    }

    @Test
    public void historyListsTheEightNewestPlacesAndATapPicksOne() throws Exception {
        SearchActivity first = open(SearchActivity.TYPE_LOCATION);
        // Ten history places with times 1000 to 1009 are stored through the first activity's
        // helper. For i = 3 the coordinates are "24.93,60.13".
        for (int i = 0; i < 10; i++) {
            Location place = new Location();
            place.name = "Place " + i;
            place.coords = "24.9" + i + ",60.1" + i;
            LocationWrapper wrapper = new LocationWrapper(place);
            wrapper.type = LocationWrapper.TYPE_HISTORY;
            wrapper.time = 1000 + i;
            first.getHelper().getLocationDao().create(wrapper);
        }

        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).setAction(Intent.ACTION_PICK)
                .putExtra(SearchActivity.TYPE, SearchActivity.TYPE_LOCATION).putExtra(SearchActivity.SHOW_HISTORY, true).putExtra("target", "from");
        SearchActivity activity = open(pick);
        ListView history = activity.findViewById(R.id.list2);
        waitFor("the history", () -> history.getVisibility() == View.VISIBLE);
        // The first row is the "recent" header.
        assertEquals(9, history.getAdapter().getCount());
        // Newest first: Place 9 (time 1009) comes right after the header, and Place 2 (time 1002)
        // comes last.
        assertEquals("Place 9", ((Location) history.getAdapter().getItem(1)).name);
        assertEquals("Place 2", ((Location) history.getAdapter().getItem(8)).name);

        // A trailing space leaves the query as it was, and the history what a tap picks from.
        type(activity, " ");
        // Position 1 is the first place after the header.
        history.performItemClick(null, 1, 1);
        assertEquals("Place 9", Location.fromJsonObject(shadowOf(activity).getResultIntent().getStringExtra("location")).name);
    }

    @Test
    public void aQueryBelowTheMinimumSendsNothingAndNoMatchSaysSo() throws Exception {
        SearchActivity activity = open(SearchActivity.TYPE_STOP);
        TextView text = activity.findViewById(R.id.states).findViewById(R.id.text);
        // "ka" is shorter than the stop search minimum, so no request goes out.
        type(activity, "ka");
        // The pause on the real clock lets any delay elapse, and the idle then runs whatever was
        // posted. The prompt text stays and loading stays hidden.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.empty_search), text.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        type(activity, "zzz");
        waitFor("no match", () -> text.getText().toString().equals(activity.getString(R.string.empty_nothing_found)));
        // When nothing matches, the list is hidden and only the state text shows.
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void textCutBelowTheMinimumDropsTheSearchUnderWay() throws Exception {
        // The test waits for the count to fall to 1 before cutting the text. Its own countDown is
        // what lets the held request finish with an empty answer.
        CountDownLatch hold = new CountDownLatch(2);
        HttpServer server = graphql(hold, "{\"data\":{\"stops\":[]}}");
        try {
            SearchActivity activity = open(SearchActivity.TYPE_STOP);
            type(activity, "kamp");
            waitFor("the request", () -> hold.getCount() == 1);
            type(activity, "ka");
            hold.countDown();
            Thread.sleep(1000);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The prompt text is still shown, so the late answer did not replace it.
            assertEquals(activity.getString(R.string.empty_search), ((TextView) activity.findViewById(R.id.states).findViewById(R.id.text)).getText().toString());
        } finally {
            // Counting down again lets the latch reach zero even when the test stops early.
            hold.countDown();
            server.stop(0);
            serverDown(false);
        }
    }

    @Test
    public void aSearchWaitsForTypingToPauseAndIgnoresTheSameQuery() {
        SearchActivity activity = open(SearchActivity.TYPE_LOCATION);
        View loading = activity.findViewById(R.id.loading);
        type(activity, "tikku");
        // Only the last query, typed before any pause, is searched, so the single match is Kiasma
        // and not the first query.
        type(activity, "kiasma");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Right after typing, no search has started, so loading is still hidden.
        assertEquals(View.GONE, loading.getVisibility());
        ListView list = results(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Kiasma", ((Location) list.getAdapter().getItem(0)).name);

        Object before = list.getAdapter().getItem(0);
        // With the trailing space the query matches the last one, so no new search starts and the
        // same item object stays in the list.
        type(activity, "kiasma ");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(before, list.getAdapter().getItem(0));
    }

    @Test
    public void aServerErrorSaysTheSearchFailed() throws Exception {
        SearchActivity activity = open(SearchActivity.TYPE_LOCATION);
        TextView text = activity.findViewById(R.id.states).findViewById(R.id.text);
        serverDown(true);
        try {
            type(activity, "kiasma");
            waitFor("the error", () -> text.getText().toString().equals(activity.getString(R.string.error_searching)));
        } finally {
            // The server is set back in finally, so a failed wait does not leave later tests with
            // it down.
            serverDown(false);
        }
        // On error the list is hidden as well.
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());

        // An answer with errors and no data fails the stop search too.
        HttpServer server = graphql(new CountDownLatch(1), "{\"data\":null,\"errors\":[{\"message\":\"Too many requests\"}]}");
        try {
            SearchActivity stops = open(SearchActivity.TYPE_STOP);
            type(stops, "kamp");
            waitFor("the error", () -> ((TextView) stops.findViewById(R.id.states).findViewById(R.id.text)).getText().toString().equals(stops.getString(R.string.error_searching)));
        } finally {
            // The local server is stopped and the normal server set back, even if the wait fails.
            server.stop(0);
            serverDown(false);
        }
    }
}
