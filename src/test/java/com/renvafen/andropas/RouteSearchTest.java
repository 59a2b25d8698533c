/*
 * Tests the route search flow from MainActivity's form to the route list and the screens it opens.
 * The helpers run in a fixed order. main() builds the activity and sets the search time. pick()
 * fills one end by starting SearchActivity from the captured intent and handing its result back.
 * routeList() presses search and builds RouteListActivity from the intent that was started. The
 * ends, mode toggles and shared preferences stay on the same MainActivity, so a later routeList
 * call in a test searches with whatever was set before it. The tests check row formatting, paging
 * by time, retry after an error, leg and stop details, search options, location fixes, cycling,
 * history, swap and reset, and form checks.
 */
package com.renvafen.andropas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.PopupMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.renvafen.andropas.activities.MainActivity;
import com.renvafen.andropas.activities.MapsActivity;
import com.renvafen.andropas.activities.RouteActivity;
import com.renvafen.andropas.activities.StopActivity;
import com.renvafen.andropas.activities.RouteListActivity;
import com.renvafen.andropas.activities.SearchActivity;
import com.renvafen.andropas.api.Util;
import com.renvafen.andropas.pojo.Route;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

public class RouteSearchTest extends AppTest {

    /**
     * Each call builds and starts a new MainActivity, so the tests do not share form state with
     * each other.
     */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The time picker's choice: noon today, when the stand-in's lines all run.
        main.onDialogTimeSet(0, 12, 0);
        return main;
    }

    /** Route search from Kiasma to Itis, which metro M1 serves. */
    static MainActivity kiasmaToItis() {
        MainActivity main = main();
        pick(main, R.id.from, "kias");
        pick(main, R.id.to, "itis");
        return main;
    }

    /** Taps a route search field, finds the place in the search screen it opens and picks it. */
    static void pick(MainActivity main, int field, String query) {
        // The field reacts to a touch-down event at 0,0 and not to a click, so a plain
        // performClick would start no search.
        main.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // startActivityForResult also records the start in the plain started-activity queue, so
        // the test drains it here. Without this, the next getNextStartedActivity, for example in
        // routeList, would return this search intent instead of the route list.
        shadowOf(main).getNextStartedActivity();
        // Building SearchActivity from the intent MainActivity sent gives it the same type and
        // target extras.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        // The SearchView is found by walking the decor view, and it may not exist right after
        // setup, so the test polls for it.
        waitFor("the search view", () -> find(search.getWindow().getDecorView(), SearchView.class) != null);
        // Passing false sets the text without submitting it, so the activity runs its own search
        // as the text changes.
        find(search.getWindow().getDecorView(), SearchView.class).setQuery(query, false);
        ListView list = search.findViewById(R.id.list);
        // The list must be both filled and visible before the click; otherwise position 0 would
        // pick nothing.
        waitFor("places", () -> list.getAdapter().getCount() > 0 && list.getVisibility() == View.VISIBLE);
        // The view argument is null, so the click relies on the position alone.
        list.performItemClick(null, 0, 0);
        // receiveResult hands SearchActivity's result intent to MainActivity with RESULT_OK, which
        // fills the field as the system would after the search screen finishes.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
    }

    /**
     * Each call starts a new search with the form's current state, so a test can call it again
     * after changing toggles or preferences. It waits for an adapter, not for rows, so callers
     * check the count themselves.
     */
    static RouteListActivity routeList(MainActivity main) {
        main.findViewById(R.id.search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteListActivity.class.getName(), intent.getComponent().getClassName());
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
        waitFor("routes", () -> ((ListView) list.findViewById(R.id.list)).getAdapter() != null);
        return list;
    }

    /**
     * Used on the form too: findViewById matches the view itself, so text(view of R.id.from,
     * R.id.from) reads that same field.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void planTripShowsItineraries() {
        MainActivity main = kiasmaToItis();
        assertEquals("Kiasma", text(main.findViewById(R.id.from), R.id.from));
        assertEquals("Itis", text(main.findViewById(R.id.to), R.id.to));

        ListView list = routeList(main).findViewById(R.id.list);
        assertTrue(list.getAdapter().getCount() > 0);
        Route route = (Route) list.getAdapter().getItem(0);
        View row = list.getAdapter().getView(0, null, list);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        // Times are compared as HH:mm strings, so only the minute must match.
        assertEquals(time.format(route.departure.getTime()), text(row, R.id.departureTime));
        assertEquals(time.format(route.arrival.getTime()), text(row, R.id.arrivalTime));
        // One transit leg is both the first and the last line leg.
        assertEquals("(" + time.format(route.legs[1].departure.getTime()) + ")", text(row, R.id.lineDepartureTime));
        assertEquals("(" + time.format(route.legs[1].arrival.getTime()) + ")", text(row, R.id.lineArrivalTime));
        assertEquals(Util.secondsToHoursAndMinutes(route.duration), text(row, R.id.duration));
        // The walk length is the sum of the first and last legs, the walks to and from the line,
        // passed through the same km formatter the row uses.
        assertEquals(Util.metersToKm(route.legs[0].length + route.legs[2].length), text(row, R.id.walkLength));
        LinearLayout legs = row.findViewById(R.id.legs);
        // Three icons: walk, line, walk. Only the line icon carries a code, so the first walk's
        // text is empty.
        assertEquals(3, legs.getChildCount());
        assertEquals("M1", text(legs.getChildAt(1), R.id.text));
        assertEquals("", text(legs.getChildAt(0), R.id.text));
        assertNotNull(route.legs[1].to);
        assertEquals("Itäkeskus", route.legs[1].to);

        // The row, recycled for a walk with no line, shows no line times.
        pick(main, R.id.to, "atene");
        for (int id : new int[]{R.id.bus, R.id.tram, R.id.metro, R.id.train}) {
            main.findViewById(id).performClick();
        }
        ListView walks = routeList(main).findViewById(R.id.list);
        assertNull(first(walks).firstLineLeg);
        // The M1 row is passed back as the convertView, so the check shows that line times are
        // cleared and not left over from the earlier route.
        View recycled = walks.getAdapter().getView(0, row, walks);
        assertEquals("", text(recycled, R.id.lineDepartureTime));
        assertEquals("", text(recycled, R.id.lineArrivalTime));
    }

    static Route first(ListView list) {
        return (Route) list.getAdapter().getItem(0);
    }

    /** Waits for the list to be given a new set of routes. */
    static void waitForNewRoutes(ListView list, android.widget.ListAdapter before) {
        waitFor("new routes", () -> list.getAdapter() != before);
    }

    @Test
    public void earlierAndLaterMoveTheTimeBy15Minutes() {
        MainActivity main = kiasmaToItis();
        RouteListActivity activity = routeList(main);
        ListView list = activity.findViewById(R.id.list);
        // Despite the name, this holds one minute in milliseconds, 60000.
        long minutes = 60 * 1000;
        // The query gives hours and minutes only.
        long noon = activity.getIntent().getLongExtra("time", 0) / minutes * minutes;
        assertTrue(first(list).departure.getTimeInMillis() < noon + 15 * minutes);

        android.widget.ListAdapter before = list.getAdapter();
        // Later moves the search time forward by 15 minutes, so the first departure falls between
        // 12:15 and 12:30.
        shadowOf(activity).clickMenuItem(R.id.menu_later);
        waitForNewRoutes(list, before);
        long later = first(list).departure.getTimeInMillis();
        assertTrue(later >= noon + 15 * minutes && later < noon + 30 * minutes);

        before = list.getAdapter();
        // The first earlier click goes back from 12:15 to 12:00, and the second goes to 11:45.
        // Each click waits for its own reload.
        shadowOf(activity).clickMenuItem(R.id.menu_earlier);
        waitForNewRoutes(list, before);
        before = list.getAdapter();
        shadowOf(activity).clickMenuItem(R.id.menu_earlier);
        waitForNewRoutes(list, before);
        long earlier = first(list).departure.getTimeInMillis();
        assertTrue(earlier >= noon - 15 * minutes && earlier < noon);

        before = list.getAdapter();
        // now is read before refresh, and the one-minute margin allows a departure that falls
        // within the minute before it.
        long now = java.util.Calendar.getInstance().getTimeInMillis();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitForNewRoutes(list, before);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(((Route) list.getAdapter().getItem(i)).departure.getTimeInMillis() >= now - minutes);
        }
    }

    @Test
    public void aServerErrorShowsTheRetryTextAndTappingItSearchesAgain() {
        MainActivity main = kiasmaToItis();
        // The server is set back in finally, so a failed assertion does not leave the following
        // tests with a failing server.
        serverDown(true);
        RouteListActivity activity;
        try {
            main.findViewById(R.id.search).performClick();
            activity = Robolectric.buildActivity(RouteListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            TextView text = activity.findViewById(R.id.text);
            waitFor("the error", () -> text.getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.error_searching), text.getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.icon).getVisibility());
        } finally {
            serverDown(false);
        }
        // Tapping the states view, which holds the error text and icon, searches again. The server
        // is back up by then, so routes appear.
        activity.findViewById(R.id.states).performClick();
        ListView list = activity.findViewById(R.id.list);
        waitFor("routes", () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        assertTrue(list.getAdapter().getCount() > 0);
    }

    @Test
    public void aRouteShowsItsLegsAndATransitLegItsStops() {
        MainActivity main = kiasmaToItis();
        RouteListActivity routes = routeList(main);
        ListView list = routes.findViewById(R.id.list);
        Route route = first(list);
        // Tapping the first row starts RouteActivity for that route, and the test builds it from
        // the recorded intent.
        list.performItemClick(null, 0, 0);
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class, shadowOf(routes).getNextStartedActivity()).setup().get();

        ListView legs = activity.findViewById(R.id.list);
        // The same three legs as the row icons: walk, metro and walk.
        assertEquals(3, legs.getAdapter().getCount());
        View walk = legs.getAdapter().getView(0, null, legs);
        assertEquals("Kiasma", text(walk, R.id.from));
        assertEquals(route.legs[0].to, text(walk, R.id.to));
        View ride = legs.getAdapter().getView(1, null, legs);
        assertEquals("M1", text(ride, R.id.codeShort));
        assertEquals(route.legs[1].from, text(ride, R.id.from));
        assertEquals("Itäkeskus", text(ride, R.id.to));
        assertEquals(Util.secondsToHoursAndMinutes(route.legs[1].duration), text(ride, R.id.duration));
        assertEquals(Util.metersToKm(route.legs[1].length), text(ride, R.id.length));
        assertEquals("Itis", text(legs.getAdapter().getView(2, null, legs), R.id.to));

        // Tapping the metro leg adds a fragment tagged "stops". The test waits until that fragment
        // and its view exist, since the view is the stops ListView.
        legs.performItemClick(null, 1, 1);
        waitFor("the stops", () -> activity.getFragmentManager().findFragmentByTag("stops") != null
                && activity.getFragmentManager().findFragmentByTag("stops").getView() != null);
        ListView stops = (ListView) activity.getFragmentManager().findFragmentByTag("stops").getView();
        // There is one row for each location in the leg's locs array.
        assertEquals(route.legs[1].locs.length, stops.getAdapter().getCount());
        stops.performItemClick(null, 0, 0);
        Intent stop = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopActivity.class.getName(), stop.getComponent().getClassName());
        // The stop is identified by its gtfsId under the "id" extra.
        assertEquals(route.legs[1].locs[0].gtfsId, stop.getStringExtra("id"));

        shadowOf(activity).clickMenuItem(R.id.menu_map);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map receives the route as its toJson string, so the two serialisations must match
        // exactly.
        assertEquals(route.toJson(), map.getStringExtra("route"));
    }

    @Test
    public void longPressingARouteOpensThatRouteOnTheMap() {
        MainActivity main = kiasmaToItis();
        RouteListActivity routes = routeList(main);
        ListView list = routes.findViewById(R.id.list);
        // The long-click listener is called directly with a null view and position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Intent map = shadowOf(routes).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(first(list).toJson(), map.getStringExtra("route"));
    }

    /** Route search from Kiasma to Linnanmäki, which metro, tram, bus and train all serve. */
    static MainActivity kiasmaToLinnanmaki() {
        MainActivity main = main();
        pick(main, R.id.from, "kias");
        pick(main, R.id.to, "linnan");
        return main;
    }

    @Test
    public void switchedOffModesAreNeverUsed() {
        MainActivity main = kiasmaToLinnanmaki();
        // These clicks switch the metro and tram toggles off; they start out on.
        main.findViewById(R.id.metro).performClick();
        main.findViewById(R.id.tram).performClick();
        ListView list = routeList(main).findViewById(R.id.list);
        assertTrue(list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (com.renvafen.andropas.pojo.RouteLeg leg : ((Route) list.getAdapter().getItem(i)).legs) {
                // The leg type is the assertion message, so a failure names the type that slipped
                // through.
                assertTrue(leg.type, !leg.type.equals("subway") && !leg.type.equals("tram"));
            }
        }
    }

    @Test
    public void aSlowerWalkingSpeedArrivesLater() {
        MainActivity main = kiasmaToItis();
        long usual = first((ListView) routeList(main).findViewById(R.id.list)).arrival.getTimeInMillis();
        // The walking speed is stored as the string "30". The second search reuses the same ends
        // and time, so only this preference differs between the two arrivals.
        main.getSharedPreferences(Misc.PREFERENCES, 0).edit().putString(main.getString(R.string.pref_walkingSpeed_key), "30").commit();
        long slow = first((ListView) routeList(main).findViewById(R.id.list)).arrival.getTimeInMillis();
        assertTrue(slow > usual);
    }

    @Test
    public void leastWalkingPutsTheRouteWithLeastWalkingFirst() {
        MainActivity main = kiasmaToLinnanmaki();
        // By default the earliest arrival comes first.
        assertEquals("M1", first((ListView) routeList(main).findViewById(R.id.list)).legs[1].code);
        main.findViewById(R.id.typeLeastWalking).performClick();
        ListView list = routeList(main).findViewById(R.id.list);
        // The for loop starts at 1 and compares every other route against the first, so the first
        // must have the least walking.
        assertEquals("4", first(list).legs[1].code);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            assertTrue(first(list).walkLength <= ((Route) list.getAdapter().getItem(i)).walkLength);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void theModeTogglesLabelsFitOnOneLineOnANarrowScreen() {
        MainActivity main = main();
        for (int id : new int[]{R.id.bus, R.id.tram, R.id.metro, R.id.train, R.id.cycling}) {
            assertEquals(1, ((TextView) main.findViewById(id)).getLineCount());
        }
    }

    /**
     * age is in milliseconds and moves both clocks back by the same amount. For example, age
     * 300000 gives a wall time five minutes ago and elapsedRealtimeNanos 3e11 ns earlier, so
     * either clock reads as equally old.
     */
    static android.location.Location fix(double lat, double lon, float accuracy, long age) {
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(java.util.Calendar.getInstance().getTimeInMillis() - age);
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() - age * 1000000);
        return location;
    }

    @Test
    public void myLocationWaitsForAFreshPreciseFixThenSearches() {
        MainActivity main = main();
        pick(main, R.id.to, "itis");
        LocationManager manager = (LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        // This fix is precise (20 m) but five minutes old.
        shadowOf(manager).simulateLocation(fix(60.17, 24.93, 20, 5 * 60 * 1000));

        main.findViewById(R.id.search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Searching with only the stale fix starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        // A fresh fix with 500 m accuracy is still not enough, even after two seconds.
        shadowOf(manager).simulateLocation(fix(60.17, 24.93, 500, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(shadowOf(main).getNextStartedActivity());
        // A fresh 20 m fix lets the search go ahead with these coordinates.
        shadowOf(manager).simulateLocation(fix(60.1717, 24.9365, 20, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteListActivity.class.getName(), intent.getComponent().getClassName());
        com.renvafen.andropas.pojo.Location from = com.renvafen.andropas.pojo.Location.fromJsonObject(intent.getStringExtra("fromLocation"));
        assertTrue(from.myLocation);
        // The coordinates are stored as "longitude,latitude".
        assertEquals("24.9365,60.1717", from.coords);
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
        waitFor("routes", () -> ((ListView) list.findViewById(R.id.list)).getAdapter() != null);
        assertTrue(((ListView) list.findViewById(R.id.list)).getAdapter().getCount() > 0);
    }

    @Test
    public void cyclingOpensTheCyclingRouteOnTheMap() {
        MainActivity main = kiasmaToItis();
        main.findViewById(R.id.cycling).performClick();
        main.findViewById(R.id.search).performClick();
        // The map may start after a background request, so the test polls with peek, which leaves
        // the intent in the queue.
        waitFor("the map", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        com.renvafen.andropas.pojo.Cycling cycling = com.renvafen.andropas.pojo.Cycling.fromJsonObject(map.getStringExtra("cycling"));
        // The first point of the first path segment and the last point of the last segment are the
        // route's ends. Here x holds the longitude and y the latitude.
        assertEquals(24.9365, cycling.path[0].points[0].x, 1e-9);
        assertEquals(60.2106, cycling.path[cycling.path.length - 1].points[cycling.path[cycling.path.length - 1].points.length - 1].y, 1e-9);
        assertTrue(cycling.length > 8000);
    }

    @Test
    public void searchedPlacesAreKeptAsHistory() {
        MainActivity main = kiasmaToItis();
        routeList(main);
        // Reset empties the destination, so tapping it opens a search with the history shown.
        shadowOf(main).clickMenuItem(R.id.menu_reset);

        main.findViewById(R.id.to).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ListView history = search.findViewById(R.id.list2);
        waitFor("the history", () -> history.getVisibility() == View.VISIBLE);
        java.util.Set<String> names = new java.util.HashSet<>();
        // Index 0 is skipped as the header row. The set ignores order and duplicates, so only
        // which names appear is checked.
        for (int i = 1; i < history.getAdapter().getCount(); i++) {
            names.add(((com.renvafen.andropas.pojo.Location) history.getAdapter().getItem(i)).name);
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Kiasma", "Itis")), names);
    }

    @Test
    public void swapExchangesTheEndsAndResetRestoresTheDefaults() {
        MainActivity main = kiasmaToItis();
        shadowOf(main).clickMenuItem(R.id.menu_swap);
        assertEquals("Itis", text(main.findViewById(R.id.from), R.id.from));
        assertEquals("Kiasma", text(main.findViewById(R.id.to), R.id.to));

        // The stored arrival and fastest choices are checked after reset, so reset reads the radio
        // buttons from these preferences.
        main.getSharedPreferences(Misc.PREFERENCES, 0).edit().putString(main.getString(R.string.pref_routeTime_key), "arrival")
                .putString(main.getString(R.string.pref_routeType_key), "fastest").commit();
        shadowOf(main).clickMenuItem(R.id.menu_reset);
        // Reset puts "my location" back as the origin and empties the destination.
        assertEquals(main.getString(R.string.my_location), text(main.findViewById(R.id.from), R.id.from));
        assertEquals("", text(main.findViewById(R.id.to), R.id.to));
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.arrival)).isChecked());
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.typeFastest)).isChecked());
    }

    @Test
    public void theFormChecksItsEnds() {
        MainActivity main = main();
        main.findViewById(R.id.search).performClick();
        // The form starts with an origin but no destination.
        assertEquals(main.getString(R.string.error_to_null), ShadowToast.getTextOfLatestToast());

        // Swap moves the default origin to the destination, leaving the origin empty.
        shadowOf(main).clickMenuItem(R.id.menu_swap);
        main.findViewById(R.id.search).performClick();
        assertEquals(main.getString(R.string.error_from_null), ShadowToast.getTextOfLatestToast());

        shadowOf(main).clickMenuItem(R.id.menu_reset);
        main.findViewById(R.id.moreTo).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup item with id 0 makes the destination the same as the origin, as the toast
        // below shows.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(0));
        main.findViewById(R.id.search).performClick();
        assertEquals(main.getString(R.string.error_search_locations_same), ShadowToast.getTextOfLatestToast());
        // No start was recorded by any of the failed checks, so none of them opened the route
        // list.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void arrivalPlansRoutesThatArriveByTheTime() {
        MainActivity main = kiasmaToItis();
        main.findViewById(R.id.arrival).performClick();
        RouteListActivity activity = routeList(main);
        ListView list = activity.findViewById(R.id.list);
        // Truncated to the minute, as in the earlier and later test.
        long noon = activity.getIntent().getLongExtra("time", 0) / 60000 * 60000;
        assertTrue(list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            long arrival = ((Route) list.getAdapter().getItem(i)).arrival.getTimeInMillis();
            // Each arrival falls within the 30 minutes up to the chosen time, the time itself
            // included.
            assertTrue(arrival <= noon && arrival > noon - 30 * 60 * 1000);
        }
    }
}
