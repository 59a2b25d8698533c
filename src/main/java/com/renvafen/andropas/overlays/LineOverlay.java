/*
 * Draws a transit line on the map. Its shape becomes one polyline coloured by the line type, each
 * stop gets a dot, and the shape's first and last points get ring markers. As a camera listener,
 * the overlay shows stop dots only at zoom 12 or above and hides any stop whose icon box overlaps
 * the start or end marker on screen. The constructor extracts the points and then draws, and
 * onCameraChange depends on draw having set start and end first.
 */
package com.renvafen.andropas.overlays;

import android.graphics.Point;

import com.renvafen.andropas.api.Util;
import com.renvafen.andropas.pojo.Coord;
import com.renvafen.andropas.pojo.Line;
import com.renvafen.andropas.pojo.LineStop;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class LineOverlay extends DrawingOverlay implements GoogleMap.OnCameraChangeListener {

    private Line line;
    private List<LatLng> stops = new ArrayList<>();
    private List<LatLng> points = new ArrayList<>();
    private Marker start;
    private Marker end;

    private List<Marker> stopMarkers = new ArrayList<>();

    public LineOverlay(MapView mapView, Line line) {
        super(mapView);
        this.line = line;

        // Must run before draw, because draw only reads the stops and points lists that this call
        // fills.
        extractPoints();
        draw();
    }

    private void extractPoints() {
        for (LineStop lineStop : line.stops) {
            stops.add(lineStop.coord.toLatLng());
        }


        for (Coord coord : line.shape) {
            points.add(coord.toLatLng());
        }
    }

    public void draw() {
        // The line's type picks one colour, and that colour is shared by the polyline, the stop
        // dots and both end markers.
        int color = Util.colorFromType(line.type);

        PolylineOptions polyOptions = new PolylineOptions().color(color).width(LEG_WIDTH);
        for (LatLng point : points) {
            polyOptions.add(point);
        }
        polylines.add(map.addPolyline(polyOptions));

        for (LatLng stop : stops) {
            Marker stopMarker = map.addMarker(new MarkerOptions().position(stop).anchor(0.5f, 0.5f)
                .icon(drawStopMarker(color)));
            markers.add(stopMarker);
        }
        // On a fresh overlay, markers holds only the stop dots added just above at this point, so
        // stopMarkers leaves out the start and end markers added next.
        stopMarkers.addAll(markers);

        // Reads the first and last shape points directly, so a line with an empty shape throws
        // here.
        Marker start = map.addMarker(new MarkerOptions().position(points.get(0)).anchor(0.5f, 0.5f)
            .icon(drawLegMarker(color)));
        markers.add(start);
        this.start = start;

        Marker end = map.addMarker(new MarkerOptions().position(points.get(points.size()-1))
            .anchor(0.5f, 0.5f).icon(drawLegMarker(color)));
        markers.add(end);
        this.end = end;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        Point startPoint = map.getProjection().toScreenLocation(start.getPosition());
        Point endPoint = map.getProjection().toScreenLocation(end.getPosition());

        for (Marker marker : stopMarkers) {
            // Visibility is set again on every call, so a stop hidden earlier reappears once it no
            // longer overlaps and the zoom is 12 or more.
            marker.setVisible(cameraPosition.zoom >= 12);

            // hide stops overlapping the start or end marker
            Point stopPoint = map.getProjection().toScreenLocation(marker.getPosition());
            // The stop's box has a half-size of 5 and the marker's box a half-size of 8, so the
            // boxes overlap when the centres are less than 13 pixels apart on both axes. For
            // example, a stop at (100,100) and a start at (110,95) are 10 and 5 pixels apart, so
            // the stop is hidden.
            if (stopPoint.x + STOP_RADIUS > startPoint.x - START_OUTER_RADIUS &&
                    stopPoint.x - STOP_RADIUS < startPoint.x + START_OUTER_RADIUS &&
                    stopPoint.y + STOP_RADIUS > startPoint.y - START_OUTER_RADIUS &&
                    stopPoint.y - STOP_RADIUS < startPoint.y + START_OUTER_RADIUS) {
                marker.setVisible(false);
            }

            if (stopPoint.x + STOP_RADIUS > endPoint.x - START_OUTER_RADIUS &&
                    stopPoint.x - STOP_RADIUS < endPoint.x + START_OUTER_RADIUS &&
                    stopPoint.y + STOP_RADIUS > endPoint.y - START_OUTER_RADIUS &&
                    stopPoint.y - STOP_RADIUS < endPoint.y + START_OUTER_RADIUS) {
                marker.setVisible(false);
            }
        }
    }

    public void zoomToShow() {
        super.zoomToShow(points);
    }
}
