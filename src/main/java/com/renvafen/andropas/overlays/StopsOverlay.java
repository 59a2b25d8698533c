/*
 * Puts markers for the transit stops around the map centre onto the Google map and opens a stop
 * screen when a marker's info window is tapped. Each camera move calls refresh, which uses a
 * Handler to wait 300 ms so only the last move in a burst schedules a Fetch. The Fetch checks the
 * zoom, builds the search options and starts a StopAreaSearch with this overlay as its listener.
 * Results arrive in onStopAreaSearchReady, which adds markers for stop codes not yet shown and
 * records each marker id against its stop code. The click handlers, clear and the fetch path all
 * share the markers list and the stops map.
 */
package com.renvafen.andropas.overlays;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.renvafen.andropas.R;
import com.renvafen.andropas.activities.StopActivity;
import com.renvafen.andropas.api.StopAreaSearch;
import com.renvafen.andropas.pojo.StopArea;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All stops in the visible portion of the google map
 */
public class StopsOverlay
        implements StopAreaSearch.OnStopAreaSearchReadyListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener {

    private GoogleMap map; //The google map to apply the markers on
    private Activity activity; //The calling activity
    private TextView text; //Any relevant info is displayed in this textview

    /**
     * Also keeps stops from being added twice: a fetched stop gets a marker only if its code is
     * not already a value here.
     */
    private HashMap<String, String> stops = new HashMap<String, String>(); //(marker id, stop code)
    private List<Marker> markers = new ArrayList<Marker>(); //All current stop markers

    /**
     * A single map reused by every Fetch; each run overwrites its center_coordinate and diameter
     * keys.
     */
    private HashMap<String, String> options; //Google maps viewport coordinates for fetching nearby stops when the overlay moves

    private boolean enabled = true; //If enabled, any search results are processed

    private Fetch fetch; //The current stop fetch
    private Handler handler = new Handler(); //The handler used to delay the fetch request until the map camera stops moving

    /**
     * @param activity The calling activity
     * @param map      The google map to apply the markers on
     * @param text     Any relevant info is displayed in this textview
     */
    public StopsOverlay(Activity activity, GoogleMap map, TextView text) {
        options = new HashMap<String, String>();
        this.activity = activity;
        this.map = map;
        this.text = text;
    }

    /**
     * If a stop fetch was already queued (when the camera is still moving), the fetch is removed.
     * 300msec after the camera stops moving, a new stop fetch is queued using the new view
     */
    public void refresh() {
        // Cancels a Fetch still waiting on the Handler, so a burst of camera moves leads to only
        // one search.
        if (fetch != null) handler.removeCallbacks(fetch);
        // The target is captured now, but the zoom and visible bounds are read later, when the
        // Fetch runs.
        fetch = new Fetch(map.getCameraPosition().target); //Save the new center coordinates
        handler.postDelayed(fetch, 300);
    }

    /**
     * Shows an error toast when a stop fetch fails
     * @param e The error
     * @param ticket Not used
     */
    @Override
    public void onSearchError(Exception e, String ticket) {
        ((com.renvafen.andropas.activities.Activity) activity).toast(activity.getString(R.string.error_searching));
    }

    /**
     * When a stop fetch has been completed, adds markers for stops not yet on the map
     * @param stops The list of fetched stops
     * @param ticket Not used
     */
    @Override
    public void onStopAreaSearchReady(final List<StopArea> stops, String ticket) {
        // Results that arrive after disable() are dropped and leave the map untouched.
        if (!enabled) return; //If disabled, return before handling the fetch
        text.setVisibility(View.GONE);
        activity.runOnUiThread(new Runnable() {
            public
            void run() { //Markers must be created in ui thread

                for (StopArea stop : stops) {
                    // This is a linear scan over all stop codes already shown. An area returned by
                    // several overlapping fetches therefore gets one marker.
                    if (!StopsOverlay.this.stops.values().contains(stop.code)) {
                        Marker marker = map.addMarker(new MarkerOptions()
                                .position(stop.coord.toLatLng())
                                .title(stop.name)
                                .snippet(stop.codeShort));
                        markers.add(marker);
                        // The key is the id the map gives the new marker, which onInfoWindowClick
                        // later uses to find the stop code.
                        StopsOverlay.this.stops.put(marker.getId(), stop.code);
                    }
                }
            }
        });
    }

    public
    void disable() {
        enabled = false;
    }

    /**
     * Removes every stop marker from the map and forgets the markers and the marker-to-code
     * pairs, so later results for the same stops are added again.
     */
    public
    void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        this.stops.clear();
    }

    @Override
    public
    boolean onMarkerClick(Marker m) {
        // Only this overlay's markers are handled; returning false lets other listeners or the
        // map's default handling deal with other markers.
        if (markers.contains(m)) {
            m.showInfoWindow();
            // Returning true consumes the click, so the map skips its default reaction and only
            // the info window opens.
            return true;
        }
        return false;
    }

    @Override
    public
    void onInfoWindowClick(Marker marker) {
        if (markers.contains(marker)) {
            Intent i = new Intent(activity, StopActivity.class); //Forward to correct activity
            try {
                // The "id" extra carries the stop code saved for this marker id when the marker
                // was created.
                i.putExtra("id", stops.get(marker.getId()));
            } catch (Exception e) {
                return;
            }
            activity.startActivity(i);
        }
    }

    /**
     * This task will be run on each camera move, will fetch the stops based on the new camera
     */
    private class Fetch implements Runnable {
        /**
         * The camera target at the moment refresh was called; it becomes the search centre even if
         * the camera has moved since.
         */
        LatLng center; //GoogleMap LatLng of the 'new camera target'

        public Fetch(LatLng center) {
            this.center = center;
        }

        public void run() {
            // A Fetch queued before disable() still runs, so it checks the flag again here.
            if (!enabled) return;
            CameraPosition position = map.getCameraPosition();
            // At zoom 13.5, for example, no search is made; the hint text is shown and any old
            // markers are removed.
            if (position.zoom < 14) { //Only load stops when zoomed in close enough
                text.setVisibility(View.VISIBLE);
                text.setText(activity.getString(R.string.zoom_closer));
                clear(); //Clear any old stop markers
                return;
            }
            text.setText(activity.getString(R.string.loading));
            text.setVisibility(View.VISIBLE);

            // The visible bounds are read at run time, after the 300 ms delay, so they match the
            // settled camera.
            VisibleRegion region = map.getProjection().getVisibleRegion();
            LatLngBounds bounds = region.latLngBounds;


            float[] result = {0};
            // Measures the visible diagonal in metres from the north-east corner to the south-west
            // corner. A result of 2345.7 becomes the diameter "2345" after the int cast.
            Location.distanceBetween( //Calculate the distance of the visible map diagonal
                    bounds.northeast.latitude, bounds.northeast.longitude,
                    bounds.southwest.latitude, bounds.southwest.longitude, result);

            // Longitude comes first. A centre at latitude 60.17, longitude 24.94 is sent as
            // "24.94,60.17".
            options.put("center_coordinate", String.valueOf(center.longitude)+","+String.valueOf(center.latitude));
            options.put("diameter", String.valueOf((int) result[0]));

            // The options go in through the constructor and are set again through setOptions;
            // execute then starts the search asynchronously.
            StopAreaSearch search = new StopAreaSearch(options,StopsOverlay.this);
            search.setOptions(options);
            search.execute(); //Finally wake up the fetch thread (async)
        }
    }

}
