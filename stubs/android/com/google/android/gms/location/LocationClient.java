/*
 * Stand-in for Google Play services' LocationClient, which no served version holds. The device's
 * position comes from Android's own LocationManager: the newest last known fix of the enabled
 * providers, and updates from GPS (and the network provider unless high accuracy is asked).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each app listener to the platform listener it registered, so that disconnect and removal
 * can unregister exactly those.
 */
public class LocationClient implements GooglePlayServicesClient {
    private final LocationManager manager;
    private final ConnectionCallbacks callbacks;
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
    private boolean connected;

    /**
     * failedListener is ignored: the real client reports failures through it, but this one never
     * calls it.
     */
    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void connect() {
        connected = true;
        // The real client reports the connection later, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        for (android.location.LocationListener listener : listeners.values()) {
            manager.removeUpdates(listener);
        }
        listeners.clear();
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public Location getLastLocation() {
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        listeners.put(listener, forward);
        // The interval is fixed at one second and the minimum distance at zero; the request's
        // priority is the only setting read.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, forward, Looper.getMainLooper());
        if (request.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY) {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, forward, Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager.removeUpdates(forward);
        }
    }
}
