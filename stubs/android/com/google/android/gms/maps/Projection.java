/*
 * Stand-in for Google Play services' Projection: web-mercator conversion between map positions
 * and screen pixels for a camera and a view size (256 pixels a world tile at zoom 0).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Works on a flat, north-up view: it ignores the camera's tilt and bearing, which the real
 * projection takes into account.
 */
public class Projection {
    private final double scale;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        scale = 256 * Math.pow(2, camera.zoom);
        centerX = worldX(camera.target.longitude, scale);
        centerY = worldY(camera.target.latitude, scale);
        this.width = width;
        this.height = height;
    }

    static double worldX(double longitude, double scale) {
        return (longitude + 180) / 360 * scale;
    }

    static double worldY(double latitude, double scale) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
    }

    static LatLng fromWorld(double x, double y, double scale) {
        double longitude = x / scale * 360 - 180;
        double latitude = 90 - Math.toDegrees(2 * Math.atan(Math.exp((y / scale - 0.5) * 2 * Math.PI)));
        return new LatLng(latitude, longitude);
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(width / 2.0 + worldX(point.longitude, scale) - centerX),
                (int) Math.round(height / 2.0 + worldY(point.latitude, scale) - centerY));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromWorld(centerX + point.x - width / 2.0, centerY + point.y - height / 2.0, scale);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }
}
