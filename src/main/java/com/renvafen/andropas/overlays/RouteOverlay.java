/*
 * Draws a route made of several legs. Each leg is a coloured polyline over a wider, translucent
 * white one, non-walking legs get stop dots, each leg start gets a ring and the route end gets one
 * more. On a camera change, stops show only from zoom 12 up; when they show, stop and ring
 * positions are projected to the screen, and after 100 ms a timer hides stops whose boxes overlap
 * a ring, applying the change on the fragment's activity UI thread. zoomToShow frames the route's
 * start, end and stops.
 */
package com.renvafen.andropas.overlays;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Point;

import com.renvafen.andropas.api.Util;
import com.renvafen.andropas.pojo.Coord;
import com.renvafen.andropas.pojo.Route;
import com.renvafen.andropas.pojo.RouteLeg;
import com.renvafen.andropas.pojo.RouteLegLoc;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RouteOverlay extends DrawingOverlay implements GoogleMap.OnCameraChangeListener {

    /**
     * Each camera change cancels the pending check, so a burst of camera moves runs only the last
     * overlap pass.
     */
    Timer timer;
    private Fragment fragment;
    private Route route;

    /**
     * legs and stops both follow the order of route.legs. A walking leg gets an empty stop list so
     * that index l refers to the same leg in both lists.
     */
    private List<List<LatLng>> legs = new ArrayList<>();
    private List<List<LatLng>> stops = new ArrayList<>();
    private float zoom;
    private List<Marker> stopMarkers = new ArrayList<>();
    private List<Marker> topMarkers = new ArrayList<>();

    public RouteOverlay(Fragment fragment, MapView mapView, Route route) {
        super(mapView);
        this.fragment = fragment;
        this.route = route;

        extractPoints();
        draw();
    }

    private void extractPoints() {
        for (RouteLeg leg : route.legs) {
            List<LatLng> points = new ArrayList<>();
            List<LatLng> legStops = new ArrayList<>();

            for (Coord coord : leg.shape) {
                points.add(coord.toLatLng());
            }
            legs.add(points);

            if (!leg.type.equals("walk")) {
                for (RouteLegLoc stop : leg.locs) {
                    legStops.add(stop.coord.toLatLng());
                }
            }
            stops.add(legStops);
        }
    }

    public void draw() {
        // After the loop this holds the last leg's colour, which the final end marker uses.
        int color = 0;

        for (int l = 0; l < legs.size(); l++) {
            List<LatLng> leg = legs.get(l);

            color = Util.colorFromType(route.legs[l].type);

            // The coloured line's zIndex of 0.2 keeps it above its 0.1 outline drawn next.
            PolylineOptions polyOptions = new PolylineOptions().color(color).zIndex(0.2f).width(LEG_WIDTH);
            for (LatLng point : leg) {
                polyOptions.add(point);
            }
            polylines.add(map.addPolyline(polyOptions));

            // translucent white outline beneath the leg
            polyOptions.color(Color.WHITE).zIndex(0.1f).width(LEG_WIDTH + 4)
                    .color(Color.argb(128, 255, 255, 255));
            polylines.add(map.addPolyline(polyOptions));

            for (LatLng stop : stops.get(l)) {
                Marker stopMarker = map.addMarker(new MarkerOptions().position(stop).anchor(0.5f, 0.5f)
                        .icon(drawStopMarker(color)));
                stopMarkers.add(stopMarker);
            }

            // marker at the start of each leg
            Marker start = map.addMarker(new MarkerOptions().position(leg.get(0)).anchor(0.5f, 0.5f)
                    .icon(drawLegMarker(color)));
            topMarkers.add(start);
        }

        // add end marker at end of last leg
        LatLng lastPoint = legs.get(legs.size() - 1).get(legs.get(legs.size() - 1).size() - 1);
        Marker end = map.addMarker(new MarkerOptions().position(lastPoint).anchor(0.5f, 0.5f)
                .icon(drawLegMarker(color)));
        topMarkers.add(end);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // At zoom 12 or more the stops show and the overlap pass hides those under leg markers;
        // below it they are all hidden and the pass is skipped.
        if (cameraPosition.zoom != zoom) {
            zoom = cameraPosition.zoom;

            boolean visible = cameraPosition.zoom >= 12;
            for (Marker marker : stopMarkers) {
                marker.setVisible(visible);
            }

            // Below zoom 12 every stop is already hidden, so there is nothing to test.
            if (!visible) {
                return;
            }
        }

        if (timer != null) {
            timer.cancel();
        }

        // Screen positions are computed here, before the timer thread starts, so the task only
        // compares copied points.
        final ArrayList<Point> stopPoints = new ArrayList<>();
        for (Marker marker : stopMarkers) {
            stopPoints.add(map.getProjection().toScreenLocation(marker.getPosition()));
        }
        final ArrayList<Point> topPoints = new ArrayList<>();
        for (Marker marker : topMarkers) {
            topPoints.add(map.getProjection().toScreenLocation(marker.getPosition()));
        }

        // hide stops overlapping a leg marker, after a short delay
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final ArrayList<Integer> toHide = new ArrayList<>();
                for (int i = 0; i < stopPoints.size(); i++) {
                    Point stopPoint = stopPoints.get(i);
                    for (Point top : topPoints) {
                        // This uses the same box test as LineOverlay: centres less than 13 pixels
                        // apart on both axes count as an overlap.
                        if (stopPoint.x + STOP_RADIUS > top.x - START_OUTER_RADIUS &&
                                stopPoint.x - STOP_RADIUS < top.x + START_OUTER_RADIUS &&
                                stopPoint.y + STOP_RADIUS > top.y - START_OUTER_RADIUS &&
                                stopPoint.y - STOP_RADIUS < top.y + START_OUTER_RADIUS) {
                            toHide.add(i);
                            // Each stop index is recorded once, even when the stop overlaps
                            // several rings.
                            break;
                        }
                    }
                }

                if (toHide.size() > 0) {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (Integer i : toHide) {
                                // The pass only hides stops. A stop hidden here reappears only
                                // when a later zoom change resets visibility.
                                stopMarkers.get(i).setVisible(false);
                            }
                        }
                    });
                }
            }
        }, 100);
    }

    public void zoomToShow() {
        List<LatLng> points = new ArrayList<>();

        // Only the route's first and last shape points and its stops are framed, so the middle
        // points of walking legs are not used for the bounds.
        points.add(legs.get(0).get(0));
        points.add(legs.get(legs.size() - 1).get(legs.get(legs.size() - 1).size() - 1));
        for (List<LatLng> legStops : stops) {
            points.addAll(legStops);
        }

        super.zoomToShow(points);
    }
}
