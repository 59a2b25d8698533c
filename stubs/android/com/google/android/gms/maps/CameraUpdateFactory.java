/*
 * Stand-in for Google Play services' CameraUpdateFactory: moves to a point, to a zoom, or to the
 * widest zoom at which given bounds fit a view of the given size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Each update maps the current camera to a new one, keeping tilt and bearing.
 */
public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera) {
                return new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera) {
                return new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera) {
                // At zoom 0 the world is 256 pixels wide; each zoom step doubles it.
                double west = Projection.worldX(bounds.southwest.longitude, 256);
                double east = Projection.worldX(bounds.northeast.longitude, 256);
                double north = Projection.worldY(bounds.northeast.latitude, 256);
                double south = Projection.worldY(bounds.southwest.latitude, 256);
                double zoom = MAX_ZOOM;
                // Bounds whose west edge lies east of the east edge get no width fit and a
                // midpoint centre here; Google's treat such bounds as crossing the 180th meridian.
                if (east > west) {
                    zoom = Math.min(zoom, log2((width - 2 * padding) / (east - west)));
                }
                if (south > north) {
                    zoom = Math.min(zoom, log2((height - 2 * padding) / (south - north)));
                }
                LatLng target = Projection.fromWorld((west + east) / 2, (north + south) / 2, 256);
                return new CameraPosition(target, (float) Math.max(0, zoom), camera.tilt, camera.bearing);
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
