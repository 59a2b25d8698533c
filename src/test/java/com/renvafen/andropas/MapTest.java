/*
 * Tests the map screen. It covers how routes, lines and cycling routes are drawn and framed, the
 * layer switch, the nearby-stops overlay and its zoom limit, live vehicles, and places picked on
 * the map that feed route search. Tests reach MapsActivity either from the intent another activity
 * started or from a plain intent, then inspect the GoogleMap behind its MapView directly. The
 * helpers share the lookups: open waits for a laid-out map, fragment finds the map fragment by the
 * tag "map", and onScreen projects points with the map's current camera.
 */
package com.renvafen.andropas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.renvafen.andropas.activities.LineActivity;
import com.renvafen.andropas.activities.MainActivity;
import com.renvafen.andropas.activities.MapsActivity;
import com.renvafen.andropas.activities.RouteActivity;
import com.renvafen.andropas.activities.RouteListActivity;
import com.renvafen.andropas.activities.StopActivity;
import com.renvafen.andropas.api.Util;
import com.renvafen.andropas.fragments.MapFragment;
import com.renvafen.andropas.pojo.Coord;
import com.renvafen.andropas.pojo.Location;
import com.renvafen.andropas.pojo.Route;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MapTest extends AppTest {

    /**
     * Used as both the device's last location and a camera target.
     */
    static final LatLng RAUTATIENTORI = new LatLng(60.1710, 24.9433);

    /**
     * Waits until mapView has a width, because onScreen and the projection depend on the view's
     * size.
     */
    static MapsActivity open(Intent intent) {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        waitFor("the map", () -> activity.findViewById(R.id.mapView) != null && activity.findViewById(R.id.mapView).getWidth() > 0);
        return activity;
    }

    /**
     * Takes the next intent that another activity started and checks that it targets MapsActivity
     * before building it.
     */
    static MapsActivity open(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    static GoogleMap map(MapsActivity activity) {
        return ((MapView) activity.findViewById(R.id.mapView)).getMap();
    }

    static MapFragment fragment(MapsActivity activity) {
        return (MapFragment) activity.getFragmentManager().findFragmentByTag("map");
    }

    /**
     * Two separate camera updates: the centre is set first and the zoom change keeps it.
     */
    static void moveTo(MapsActivity activity, LatLng target, float zoom) {
        map(activity).moveCamera(CameraUpdateFactory.newLatLng(target));
        map(activity).moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    /**
     * Projects a point to view pixels and checks it against the view's bounds, edges included.
     */
    static boolean onScreen(MapsActivity activity, LatLng point) {
        Point screen = map(activity).getProjection().toScreenLocation(point);
        View view = activity.findViewById(R.id.mapView);
        return screen.x >= 0 && screen.x <= view.getWidth() && screen.y >= 0 && screen.y <= view.getHeight();
    }

    /**
     * Searches from the root view, so the first view in the window with the id text is returned.
     */
    static TextView hint(MapsActivity activity) {
        return activity.findViewById(R.id.mapView).getRootView().findViewById(R.id.text);
    }

    /**
     * A real sleep lets background work run on the wall clock. The idle then runs whatever that
     * work queued on the main looper. An interrupt is rethrown unchecked.
     */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static RouteListActivity routes() {
        return RouteSearchTest.routeList(RouteSearchTest.kiasmaToItis());
    }

    @Test
    public void aRouteIsDrawnLegByLegAndTheCameraFitsIt() {
        RouteListActivity routes = routes();
        ListView list = routes.findViewById(R.id.list);
        // A long press on the first route opens it on the map.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        MapsActivity activity = open(routes);
        Route route = (Route) list.getAdapter().getItem(0);
        GoogleMap map = map(activity);

        List<Polyline> lines = map.getPolylines();
        // Each leg is drawn as its coloured line followed by a wider, half-transparent white
        // outline drawn beneath it, with the same points. Indexes 2 and 3 are therefore the ride
        // and outline of the second leg, here a subway ride.
        assertEquals(2 * route.legs.length, lines.size());
        Polyline ride = lines.get(2);
        Polyline outline = lines.get(3);
        assertEquals(Util.colorFromType("subway"), ride.getColor());
        assertEquals(Color.argb(128, 255, 255, 255), outline.getColor());
        assertTrue(outline.getZIndex() < ride.getZIndex() && outline.getWidth() > ride.getWidth());
        assertEquals(ride.getPoints(), outline.getPoints());
        // A dot for each stop of the ride, a marker where each leg starts, and one at the end.
        assertEquals(route.legs[1].locs.length + route.legs.length + 1, map.getMarkers().size());

        // Once the camera has zoomed in past 10, every point of every line must lie within the map
        // view.
        waitFor("the camera", () -> map.getCameraPosition().zoom > 10);
        for (Polyline line : lines) {
            for (LatLng point : line.getPoints()) {
                assertTrue(onScreen(activity, point));
            }
        }
    }

    @Test
    public void aWalkOfARouteCentresTheMapWhereItStarts() {
        RouteListActivity routes = routes();
        ((ListView) routes.findViewById(R.id.list)).performItemClick(null, 0, 0);
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, shadowOf(routes).getNextStartedActivity()).setup().get();
        ((ListView) route.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(route).getNextStartedActivity();
        MapsActivity activity = open(intent);
        LatLng start = Coord.fromJsonObject(intent.getStringExtra("routeCenter")).toLatLng();
        waitFor("the camera", () -> map(activity).getCameraPosition().zoom == 16);
        assertEquals(start, map(activity).getCameraPosition().target);
    }

    @Test
    public void aLineAndACyclingRouteAreDrawn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineActivity.class).putExtra("id", "HSL:1004");
        LineActivity line = Robolectric.buildActivity(LineActivity.class, intent).setup().get();
        waitFor("the line", () -> ((ListView) line.findViewById(R.id.list)).getAdapter() != null);
        shadowOf(line).clickMenuItem(R.id.menu_map);
        MapsActivity activity = open(line);
        GoogleMap map = map(activity);
        // One tram-coloured line with five points.
        assertEquals(1, map.getPolylines().size());
        assertEquals(Util.colorFromType("tram"), map.getPolylines().get(0).getColor());
        assertEquals(5, map.getPolylines().get(0).getPoints().size());
        // The five stops and the line's two ends.
        assertEquals(7, map.getMarkers().size());
        waitFor("the camera", () -> map.getCameraPosition().zoom > 10);
        assertTrue(onScreen(activity, map.getPolylines().get(0).getPoints().get(0)));

        MainActivity main = RouteSearchTest.kiasmaToItis();
        main.findViewById(R.id.cycling).performClick();
        main.findViewById(R.id.search).performClick();
        // peek leaves the intent in place so open(main) can take it. A cycling search goes
        // straight to the map.
        waitFor("the cycling route", () -> shadowOf(main).peekNextStartedActivity() != null);
        GoogleMap cycling = map(open(main));
        assertEquals(1, cycling.getPolylines().size());
        // One marker at each end of the cycling route.
        assertEquals(2, cycling.getMarkers().size());
        assertEquals(new LatLng(60.1717, 24.9365), cycling.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(60.2106, 25.0830), cycling.getMarkers().get(1).getPosition());
    }

    @Test
    public void theLayerListSwitchesTheMapType() throws Exception {
        MapsActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
        GoogleMap map = map(activity);
        // Navigation item 1 gives a hybrid map, 2 a blank base with an OpenStreetMap tile overlay,
        // and 0 the normal map.
        activity.getActionBar().setSelectedNavigationItem(1);
        waitFor("satellite", () -> map.getMapType() == GoogleMap.MAP_TYPE_HYBRID);
        activity.getActionBar().setSelectedNavigationItem(2);
        waitFor("OpenStreetMap", () -> map.getMapType() == GoogleMap.MAP_TYPE_NONE);
        // The tile URL is built as zoom/x/y, so x 3, y 5 at zoom 4 gives "4/3/5".
        assertEquals("http://a.tile.openstreetmap.org/4/3/5.png", map.getTileProviders().get(0).getTileUrl(3, 5, 4).toString());
        activity.getActionBar().setSelectedNavigationItem(0);
        waitFor("the map", () -> map.getMapType() == GoogleMap.MAP_TYPE_NORMAL);
    }

    @Test
    public void nearbyStopsShowWhenZoomedInEachOnceAndOpenTheirStop() {
        MainActivity main = RouteSearchTest.main();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.menu_map);
        // The map opens where the device last was, at zoom 14.
        android.location.LocationManager manager = (android.location.LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        // The last known location is set before the map activity is built, so the map opens there.
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER,
                RouteSearchTest.fix(RAUTATIENTORI.latitude, RAUTATIENTORI.longitude, 20, 0));
        MapsActivity activity = open(main);
        GoogleMap map = map(activity);
        waitFor("stops", () -> map.getMarkers().size() > 0);
        // The hint is hidden while stops are shown.
        assertEquals(View.GONE, hint(activity).getVisibility());
        List<String> names = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            names.add(marker.getTitle());
        }
        assertTrue(names.contains("Rautatientori"));
        assertTrue(!names.contains("Tikkurila"));

        // A small move triggers a new search, shown by the loading hint. The marker count stays
        // the same, so stops already shown are not added twice.
        int shown = map.getMarkers().size();
        moveTo(activity, new LatLng(60.1712, 24.9436), 14);
        waitFor("a new search", () -> hint(activity).getText().toString().equals(activity.getString(R.string.loading)));
        waitFor("its stops", () -> hint(activity).getVisibility() == View.GONE);
        assertEquals(shown, map.getMarkers().size());

        Marker rautatientori = map.getMarkers().get(names.indexOf("Rautatientori"));
        // Tapping a stop's info window opens StopActivity with that stop's id.
        fragment(activity).onInfoWindowClick(rautatientori);
        Intent stop = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("HSL:1040601", stop.getStringExtra("id"));

        // At zoom 13 the overlay clears its markers and the hint asks to zoom closer.
        moveTo(activity, RAUTATIENTORI, 13);
        waitFor("the hint", () -> hint(activity).getVisibility() == View.VISIBLE
                && hint(activity).getText().toString().equals(activity.getString(R.string.zoom_closer)));
        assertEquals(0, map.getMarkers().size());
    }

    @Test
    public void theStopsMenuItemNeedsProAndSwitchesTheOverlayOnAndOff() {
        MapsActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
        moveTo(activity, RAUTATIENTORI, 15);
        // Without pro, the stops item adds no markers within a second.
        shadowOf(activity).clickMenuItem(R.id.menu_stops);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, map(activity).getMarkers().size());

        installPro();
        // With pro, the item switches the overlay on, and a second tap switches it off. Turning it
        // off clears the markers and hides the hint.
        shadowOf(activity).clickMenuItem(R.id.menu_stops);
        waitFor("stops", () -> map(activity).getMarkers().size() > 0);
        shadowOf(activity).clickMenuItem(R.id.menu_stops);
        assertEquals(0, map(activity).getMarkers().size());
        assertEquals(View.GONE, hint(activity).getVisibility());
    }

    @Test
    public void aFailedStopsSearchSaysSo() {
        installPro();
        MapsActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
        moveTo(activity, RAUTATIENTORI, 15);
        // A failed stops search shows the search error as a toast. The server is brought back in
        // finally.
        serverDown(true);
        try {
            shadowOf(activity).clickMenuItem(R.id.menu_stops);
            waitFor("the error", () -> activity.getString(R.string.error_searching).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            serverDown(false);
        }
    }

    @Test
    public void liveVehiclesMoveAndGoWhenSwitchedOffOrPaused() {
        installPro();
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)).setup();
        MapsActivity activity = controller.get();
        GoogleMap map = map(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_live);
        // Bus 55 runs day and night, so some vehicle is always on its way.
        waitFor("vehicles", () -> map.getMarkers().size() > 0);
        // Waiting until the first marker of a round is gone skips past the first replacement. Each
        // 2.5 s sleep then spans at least one two-second send.
        List<Marker> round = new ArrayList<>(map.getMarkers());
        // The feed sends every vehicle every two seconds.
        waitFor("new positions", () -> !map.getMarkers().contains(round.get(0)));
        sleep(2500);
        List<Marker> first = new ArrayList<>(map.getMarkers());
        sleep(2500);
        // Each vehicle keeps one marker: a new position replaces the old one.
        for (Marker marker : first) {
            assertTrue(!map.getMarkers().contains(marker));
        }
        // Old markers must not pile up. For example, 10 markers in the first snapshot allow at
        // most 14 later, since 10 * 3 / 2 is 15.
        assertTrue(map.getMarkers().size() < first.size() * 3 / 2);

        // Pausing clears the vehicles and resuming brings them back. Switching the item off clears
        // them again.
        controller.pause();
        assertEquals(0, map.getMarkers().size());
        controller.resume();
        waitFor("vehicles", () -> map.getMarkers().size() > 0);
        shadowOf(activity).clickMenuItem(R.id.menu_live);
        assertEquals(0, map.getMarkers().size());
    }

    @Test
    public void aPlacePickedOnTheMapGoesToRouteSearch() {
        MainActivity main = RouteSearchTest.main();
        main.findViewById(R.id.moreTo).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 1 of the destination's menu starts the map for a result.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        MapsActivity activity = open(request.intent);

        // A short click in picking mode places a named marker with its info window open.
        fragment(activity).onMapClick(new LatLng(60.1865, 24.9268));
        GoogleMap map = map(activity);
        waitFor("the place", () -> !map.getMarkers().isEmpty() && "Olympiastadion".equals(map.getMarkers().get(map.getMarkers().size() - 1).getTitle()));
        Marker place = map.getMarkers().get(map.getMarkers().size() - 1);
        assertTrue(place.isInfoWindowShown());
        // Tapping the info window finishes the map with a result. Robolectric does not deliver
        // that result by itself, so it is passed back to the route search screen here.
        fragment(activity).onInfoWindowClick(place);
        assertTrue(activity.isFinishing());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("Olympiastadion", ((TextView) main.findViewById(R.id.to)).getText().toString());
    }

    @Test
    public void aLongPressedPlaceOffersFavouriteAndDirections() {
        MapsActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
        // Opened without a pick request, a short click places no marker, while a long press does.
        fragment(activity).onMapClick(new LatLng(60.1865, 24.9268));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, map(activity).getMarkers().size());

        fragment(activity).onMapLongClick(new LatLng(60.1585, 24.9575));
        GoogleMap map = map(activity);
        waitFor("the place", () -> !map.getMarkers().isEmpty() && "Kaivohuone".equals(map.getMarkers().get(map.getMarkers().size() - 1).getTitle()));
        // Tapping the place's info window opens a dialog tagged "locationActions" with three
        // actions.
        fragment(activity).onInfoWindowClick(map.getMarkers().get(map.getMarkers().size() - 1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.DialogFragment actions = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("locationActions");
        ListView list = find(actions.getDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(3, list.getAdapter().getCount());

        // Action 2 starts MainActivity with target "to" and the place as JSON, which fills the
        // destination. No other activity may be started after it.
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("to", intent.getStringExtra("target"));
        assertEquals("Kaivohuone", Location.fromJsonObject(intent.getStringExtra("location")).name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Kaivohuone", ((TextView) main.findViewById(R.id.to)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
