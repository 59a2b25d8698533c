/*
 * Draws one cycling trip on a Google map as a single polyline through every point of every path
 * segment, with a ring marker at the trip's first and last coordinates. The constructor flattens
 * the segments into points and then draws, so the shapes appear as soon as the overlay is built.
 * zoomToShow frames those same flattened points using the camera logic in DrawingOverlay.
 */
package com.renvafen.andropas.overlays;

import com.renvafen.andropas.api.Util;
import com.renvafen.andropas.pojo.Coord;
import com.renvafen.andropas.pojo.Cycling;
import com.renvafen.andropas.pojo.CyclingPath;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class CyclingOverlay extends DrawingOverlay {

    private Cycling cycling;
    private ArrayList<LatLng> points = new ArrayList<>();

    public CyclingOverlay(MapView mapView, Cycling cycling) {
        super(mapView);
        this.cycling = cycling;

        // Segments are joined in order, so the line runs straight from the last point of one
        // segment to the first point of the next.
        for (CyclingPath cyclingPath : cycling.path) {
            for (Coord coord : cyclingPath.points) {
                points.add(coord.toLatLng());
            }
        }

        draw();
    }

    public void draw() {
        // No type is passed, so the colour is whatever Util.colorFromType returns for null.
        int color = Util.colorFromType(null);

        PolylineOptions polyOptions = new PolylineOptions().color(color).width(LEG_WIDTH);
        for (LatLng point : points) {
            polyOptions.add(point);
        }
        polylines.add(map.addPolyline(polyOptions));

        // Reads index 0 of the first segment directly, so an empty path array or an empty first
        // segment throws here.
        Marker start = map.addMarker(new MarkerOptions().position(cycling.path[0].points[0].toLatLng())
            .anchor(0.5f, 0.5f).icon(drawLegMarker(color)));
        markers.add(start);

        // The end marker sits on the last point of the last segment, which is the same point the
        // polyline finishes on.
        Marker end = map.addMarker(new MarkerOptions().position(
            cycling.path[cycling.path.length-1].points[cycling.path[cycling.path.length-1].points.length-1].toLatLng())
            .anchor(0.5f, 0.5f).icon(drawLegMarker(color)));
        markers.add(end);
    }

    public void zoomToShow() {
        super.zoomToShow(points);
    }
}
