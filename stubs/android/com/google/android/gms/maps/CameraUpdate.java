/*
 * Stand-in for Google Play services' CameraUpdate: a change to the camera, applied by the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition camera);
}
