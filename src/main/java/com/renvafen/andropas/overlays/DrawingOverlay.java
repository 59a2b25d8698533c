/*
 * Base class for overlays that draw polylines and markers onto the GoogleMap of a MapView.
 * Subclasses record the shapes they add in the polylines and markers lists so that clear() can
 * remove them together. drawLegMarker builds a ring icon and drawStopMarker a filled dot, and both
 * reuse one anti-aliased Paint. zoomToShow fits the camera to the bounding box of the given
 * points; if the view has no width yet, it waits for the first layout before moving the camera.
 */
package com.renvafen.andropas.overlays;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.renvafen.andropas.Application;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public abstract class DrawingOverlay {

    protected static final int BORDER = 2;
    /**
     * Radii are in bitmap pixels. LineOverlay and RouteOverlay also use START_OUTER_RADIUS and
     * STOP_RADIUS for their on-screen overlap tests, so changing these values changes both the
     * icon sizes and which stops get hidden.
     */
    protected static final int LEG_WIDTH = 5;
    protected static final int START_OUTER_RADIUS = 8;
    protected static final int START_INNER_RADIUS = 4;
    protected static final int STOP_RADIUS = 5;

    protected MapView mapView;
    protected GoogleMap map;

    protected List<Polyline> polylines = new ArrayList<>();
    protected List<Circle> circles = new ArrayList<>();
    protected List<Marker> markers = new ArrayList<>();

    /**
     * Both icon builders share this Paint. Each draw sets the colour first, because otherwise the
     * colour from the previous call would carry over.
     */
    private Paint paint;

    public DrawingOverlay(MapView mapView) {
        this.mapView = mapView;
        this.map = mapView.getMap();

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    protected BitmapDescriptor drawLegMarker(int foreground) {

        // With an outer radius of 8 the bitmap is 17 pixels square, which leaves room for a full
        // 16-pixel-wide circle.
        int size = (START_OUTER_RADIUS * 2) + 1;

        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        paint.setColor(foreground);
        // The centre is the middle of the odd-sized bitmap, half a pixel past the radius.
        canvas.drawCircle(size / 2f, size / 2f, START_OUTER_RADIUS, paint);

        // A white disc of radius 4 is painted over the coloured disc of radius 8, which leaves a
        // coloured ring 4 pixels wide around a white centre.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, START_INNER_RADIUS, paint);

        return BitmapDescriptorFactory.fromBitmap(bmp);
    }

    protected BitmapDescriptor drawStopMarker(int color) {

        // With a stop radius of 5 the bitmap is 11 pixels square and holds one solid dot in the
        // given colour.
        int size = (STOP_RADIUS * 2) + 1;

        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, STOP_RADIUS, paint);

        return BitmapDescriptorFactory.fromBitmap(bmp);
    }

    /**
     * Removes each tracked polyline and marker from the map, then empties both lists so a later
     * draw starts from nothing. The circles list is left as it is.
     */
    public void clear() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();

        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    protected void zoomToShow(List<LatLng> points) {
        // With fewer than two points the method does nothing and the camera does not move.
        if (points.size() > 1) {
            LatLng firstPoint = points.get(0);
            // The bounds start at the first point and only grow. For example, points (1,2) and
            // (3,0) give a south-west corner of (1,0) and a north-east corner of (3,2).
            double minLat = firstPoint.latitude, maxLat = firstPoint.latitude;
            double minLng = firstPoint.longitude, maxLng = firstPoint.longitude;

            for (LatLng point : points) {
                if (point.latitude < minLat)
                    minLat = point.latitude;
                if (point.latitude > maxLat)
                    maxLat = point.latitude;
                if (point.longitude < minLng)
                    minLng = point.longitude;
                if (point.longitude > maxLng)
                    maxLng = point.longitude;
            }

            final LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));

            // The camera update used in moveCamera needs the view's pixel size. A width of 0 means
            // the view has not been measured yet.
            if (mapView.getWidth() > 0) {
                moveCamera(bounds);
            } else {
                // map view not laid out yet, move the camera once it has a size
                try {
                    ViewTreeObserver viewTree = mapView.getViewTreeObserver();
                    if (viewTree != null && viewTree.isAlive()) {
                        // The listener moves the camera once and then unregisters itself, so later
                        // layout passes do not snap the camera back to these bounds.
                        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                moveCamera(bounds);

                                // Before API 16 only the older method name
                                // removeGlobalOnLayoutListener exists. The NoSuchMethodError catch
                                // falls back to that name when the newer method is missing at
                                // runtime.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    try {
                                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } catch (NoSuchMethodError e) {
                                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure while registering the listener is only logged, and the camera is
                    // left where it was.
                    Log.e(Application.TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    private void moveCamera(LatLngBounds bounds) {
        // Fits the bounds inside the view's current width and height with 50 pixels of padding on
        // each side.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapView.getWidth(), mapView.getHeight(), 50));
    }
}
