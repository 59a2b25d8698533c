/*
 * Stand-in for Google Play services' TileOverlayOptions: a tile layer to lay over the map.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    private UrlTileProvider tileProvider;

    public TileOverlayOptions tileProvider(UrlTileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public UrlTileProvider getTileProvider() {
        return tileProvider;
    }
}
