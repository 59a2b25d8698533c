/*
 * Stand-in for Google Play services' Marker: one marker the app has put on the map. It keeps what
 * the app set, so the map (and a test) can tell what is shown.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private final List<Marker> shown;
    private boolean visible = true;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options, List<Marker> shown) {
        this.id = id;
        this.options = options;
        this.shown = shown;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        shown.remove(this);
    }
}
