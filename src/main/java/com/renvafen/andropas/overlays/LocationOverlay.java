/*
 * Places one marker on a chosen coordinate and looks up a place name for it. reverseGeocode shows
 * a "Loading..." marker, sends the coordinate to ReverseLocationSearch, and on reply replaces the
 * marker with the first result's name, with "Unknown", or with an error text. Clicking the current
 * marker's info window hands the resolved place on. If a target was given, the activity finishes
 * with the location JSON and that target as its result; otherwise an actions fragment is opened
 * for the place.
 */
package com.renvafen.andropas.overlays;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvafen.andropas.R;
import com.renvafen.andropas.api.ReverseLocationSearch;
import com.renvafen.andropas.fragments.MapLocationActionsFragment;
import com.renvafen.andropas.pojo.Location;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

public class LocationOverlay implements GoogleMap.OnInfoWindowClickListener {

    private Activity activity;
    private GoogleMap map;
    private Location location;
    private Marker marker;
    /**
     * The result target passed to reverseGeocode. When it is null, a click opens the actions
     * fragment instead of returning a result.
     */
    private String setLocation;

    public LocationOverlay(Activity activity, MapView mapView) {
        this.activity = activity;
        map = mapView.getMap();
    }

    public void reverseGeocode(final LatLng latlng, String setLocation) {

        this.setLocation = setLocation;

        // A placeholder shows at once; the result replaces it with a new marker later.
        setMarker(latlng, "Loading...", null);

        HashMap<String, String> params = new HashMap<>();
        // The coordinate is sent with longitude first. For example, latitude 59.3 and longitude
        // 18.0 become "18.0,59.3".
        params.put("coordinate", String.valueOf(latlng.longitude) + "," + String.valueOf(latlng.latitude));

        ReverseLocationSearch reverseLocationSearch = new ReverseLocationSearch(params,
            new ReverseLocationSearch.OnLocationSearchReadyListener() {

                @Override
                public void onLocationSearchReady(List<Location> locations, String tag) {
                    if (locations.size() > 0) {
                        // Only the first result is used, and any further matches are ignored.
                        setMarker(latlng, locations.get(0).name, locations.get(0));
                    } else {
                        setMarker(latlng, "Unknown", null);
                    }
                }

                @Override
                public void onSearchError(Exception e, String tag) {
                    setMarker(latlng, activity.getString(R.string.error_searching), null);
                }
            });

        reverseLocationSearch.execute();
    }

    public void setMarker(final LatLng latLng, final String title, Location location) {
        // The location is assigned at once while the marker swap runs later on the UI thread.
        // Passing null makes a click on the info window do nothing.
        this.location = location;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The placeholder or older place goes; the empty icon leaves only the info window
                // visible.
                if (marker != null) {
                    marker.remove();
                }
                marker = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.empty))
                    .position(latLng)
                    .title(title)
                    .snippet(title));
                // The info window is opened straight away, because with the empty icon the window
                // is the only visible part of the marker.
                marker.showInfoWindow();
            }
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only the current marker reacts; a click on any other marker's info window is ignored.
        if (marker.equals(this.marker)) {
            if (location != null) {
                if (setLocation != null) {
                    Intent data = new Intent();
                    data.putExtra("location", location.toJson());
                    data.putExtra("target", setLocation);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    MapLocationActionsFragment fragment = MapLocationActionsFragment.newInstance();
                    Bundle args = new Bundle();
                    args.putString("location", location.toJson());
                    fragment.setArguments(args);
                    // The fragment is added by its tag alone, without a container view, and the
                    // activity stays open.
                    activity.getFragmentManager().beginTransaction().add(fragment, "locationActions").commit();
                }
            }
        }
    }
}
