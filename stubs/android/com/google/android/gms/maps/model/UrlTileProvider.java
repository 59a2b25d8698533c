/*
 * Stand-in for Google Play services' UrlTileProvider: tells the map where each tile image is.
 */
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider {
    /** The stand-in map draws no tiles, so their size in pixels is not kept. */
    public UrlTileProvider(int width, int height) {
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
