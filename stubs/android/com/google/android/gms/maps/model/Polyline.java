/*
 * Stand-in for Google Play services' Polyline: a line on the map, fixed when it is added.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the options' points; unlike Google's Polyline, it has no setters.
 */
public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final float zIndex;
    private final List<Polyline> shown;

    public Polyline(PolylineOptions options, List<Polyline> shown) {
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        zIndex = options.zIndex;
        this.shown = shown;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        shown.remove(this);
    }
}
