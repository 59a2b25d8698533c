/*
 * Hosts a Google map view and draws optional overlays on it: a planned route, a transit line, a
 * cycling path, live positions and nearby stops, plus a location overlay for picking places. The
 * fragment itself listens for map clicks, camera moves and marker taps, and passes each event to
 * whichever overlay objects currently exist. The enabledOverlays flags, indexed by the OVERLAY_
 * constants, are saved and restored with the route, line and cycling objects when the fragment is
 * recreated. On a first start those objects come from the fragment arguments as JSON strings
 * instead. The action bar's drop-down list picks the base layer.
 */
package com.renvafen.andropas.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvafen.andropas.Application;
import com.renvafen.andropas.R;
import com.renvafen.andropas.overlays.CyclingOverlay;
import com.renvafen.andropas.overlays.LineOverlay;
import com.renvafen.andropas.overlays.LiveOverlay;
import com.renvafen.andropas.overlays.LocationOverlay;
import com.renvafen.andropas.overlays.RouteOverlay;
import com.renvafen.andropas.overlays.StopsOverlay;
import com.renvafen.andropas.pojo.Coord;
import com.renvafen.andropas.pojo.Cycling;
import com.renvafen.andropas.pojo.Line;
import com.renvafen.andropas.pojo.Route;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class MapFragment extends Fragment
        implements
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener {

    /**
     * Layer codes read by setLayer; drop-down positions 0, 1 and 2 map onto 1, 2 and 3 in that
     * order.
     */
    public final static int LAYER_GOOGLE = 1;
    public final static int LAYER_SATELLITE = 2;
    public final static int LAYER_OSM = 3;
    /**
     * Overlay codes are also indexes into enabledOverlays, so each must stay below that array's
     * length; OVERLAY_STOP has no case in showOverlay or removeOverlay, so using it only flips its
     * flag.
     */
    public final static int OVERLAY_ROUTE = 0;
    public final static int OVERLAY_STOP = 1;
    public final static int OVERLAY_LINE = 2;
    public final static int OVERLAY_CYCLING = 3;
    public final static int OVERLAY_LIVE = 4;
    public final static int OVERLAY_STOPS = 5;
    /**
     * Argument and saved-state key; while the stored value is non-null, a plain tap acts like a
     * long press, and the value is passed to the location overlay's reverseGeocode.
     */
    public final static String SET_LOCATION = "setLocation";

    private String setLocation = null;
    private MapView mapView;
    private GoogleMap map;
    private LocationOverlay locationOverlay;
    private RouteOverlay routeOverlay;
    private LineOverlay lineOverlay;
    private CyclingOverlay cyclingOverlay;
    private LiveOverlay liveOverlay;
    private StopsOverlay stopsOverlay;
    private Route route;
    private Line line;
    private Cycling cycling;
    /**
     * One flag per overlay code, true while that overlay is shown; toggleOverlay reads it to
     * choose between show and remove, and the whole array is saved as a boolean array.
     */
    boolean[] enabledOverlays = new boolean[7];
    private TextView text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment would not receive onOptionsItemSelected for the live and stops
        // items.
        setHasOptionsMenu(true);

        ActionBar actionBar = getActivity().getActionBar();
        // With no action bar there is no layer picker, and the map keeps its default type.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(
                    ArrayAdapter.createFromResource(
                            actionBar.getThemedContext(),
                            R.array.layers,
                            android.R.layout.simple_spinner_dropdown_item
                    ),
                    new ActionBar.OnNavigationListener() {
                        @Override
                        public boolean onNavigationItemSelected(int i, long l) {
                            // i is the position in R.array.layers; any other position returns
                            // false, so the selection is not treated as handled.
                            switch (i) {
                                case 0:
                                    setLayer(MapFragment.LAYER_GOOGLE);
                                    return true;
                                case 1:
                                    setLayer(MapFragment.LAYER_SATELLITE);
                                    return true;
                                case 2:
                                    setLayer(MapFragment.LAYER_OSM);
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_live:
                // The overlay is toggled only when the host activity's isPro() returns true, and
                // the cast requires the host to be that Activity class; the menu is invalidated so
                // it is rebuilt, and the item counts as handled either way.
                if (((com.renvafen.andropas.activities.Activity) getActivity()).isPro()) {
                    getActivity().invalidateOptionsMenu();
                    toggleOverlay(OVERLAY_LIVE);
                }
                return true;
            case R.id.menu_stops:
                if (((com.renvafen.andropas.activities.Activity) getActivity()).isPro()) {
                    getActivity().invalidateOptionsMenu();
                    toggleOverlay(OVERLAY_STOPS);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Becomes true once the arguments have placed the camera, so the last-known-location
        // fallback below is skipped.
        boolean moved = false;
        View v = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = (MapView) v.findViewById(R.id.mapView);
        // The MapView needs its lifecycle calls forwarded to it; it gets null here because camera
        // and overlays are restored from this fragment's own bundle further down.
        mapView.onCreate(null);

        text = (TextView) v.findViewById(R.id.text);
        // Raised so the status text, which is handed to the stops overlay, draws above the map.
        text.bringToFront();

        map = mapView.getMap();

        try {
            // On failure the host's servicesConnected() is called and the error is logged, and
            // setup continues anyway.
            MapsInitializer.initialize(getActivity().getBaseContext());
        } catch (GooglePlayServicesNotAvailableException e) {
            ((com.renvafen.andropas.activities.Activity) getActivity()).servicesConnected();
            Log.e(Application.TAG, Log.getStackTraceString(e));
        }

        // The location overlay is created for every view and is not tracked in enabledOverlays,
        // unlike the optional overlays.
        locationOverlay = new LocationOverlay(getActivity(), mapView);
        map.setOnMapClickListener(this);
        map.setOnMapLongClickListener(this);
        map.setOnCameraChangeListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);

        // On a first start the arguments pick at most one of route, line or cycling, checked in
        // that order. Each branch must store its data in the field before calling showOverlay,
        // because the overlay is built from that field.
        if (savedInstanceState == null) {
            Bundle args = getArguments();

            if (args != null) {
                setLocation = args.getString(SET_LOCATION, null);

                if (args.getString("route") != null) {
                    route = Route.fromJsonObject(args.getString("route"));
                    Coord routeCenter = Coord.fromJsonObject(args.getString("routeCenter"));

                    // This must run before zoomToShow, which is called on the overlay it creates.
                    showOverlay(OVERLAY_ROUTE);

                    // A given center wins and uses a fixed zoom of 16; without one, the view is
                    // fitted to the route.
                    if (routeCenter != null) {
                        moveCamera(routeCenter.toLatLng(), 16);
                    } else {
                        routeOverlay.zoomToShow();
                    }

                    moved = true;
                } else if (args.getString("line") != null) {
                    line = Line.fromJsonObject(args.getString("line"));
                    showOverlay(OVERLAY_LINE);
                    lineOverlay.zoomToShow();
                    moved = true;
                } else if (args.getString("cycling") != null) {
                    cycling = Cycling.fromJsonObject(args.getString("cycling"));
                    showOverlay(OVERLAY_CYCLING);
                    cyclingOverlay.zoomToShow();
                    moved = true;
                }

                // The stops overlay can be added on top of any of the three overlays above.
                if (args.getBoolean("stops", false)) {
                    showOverlay(OVERLAY_STOPS);
                }
            }

            if (!moved) {
                LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // This reads a cached fix from the passive provider; when it returns null, the
                // camera is left where the map put it.
                Location location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (location != null) {
                    moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), 14);
                }
            }
        } else {
            // When the fragment is recreated, the camera, pick mode and data objects come from the
            // bundle written by onSaveInstanceState. The data must be restored before the loop
            // below shows the overlays again by index.
            moveCamera((LatLng) savedInstanceState.getParcelable("center"), savedInstanceState.getFloat("zoom"));
            setLocation = savedInstanceState.getString(SET_LOCATION);

            String json = savedInstanceState.getString("route");
            if (json != null) {
                route = Route.fromJsonObject(json);
            }

            json = savedInstanceState.getString("line");
            if (json != null) {
                line = Line.fromJsonObject(json);
            }

            json = savedInstanceState.getString("cycling");
            if (json != null) {
                cycling = Cycling.fromJsonObject(json);
            }

            // This replaces the array outright; calling showOverlay for each true index rebuilds
            // the overlay objects, which are not saved themselves.
            enabledOverlays = savedInstanceState.getBooleanArray("enabledOverlays");
            for (int i=0; i < enabledOverlays.length; i++) {
                if (enabledOverlays[i]) {
                    showOverlay(i);
                }
            }
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Target and zoom are saved under separate keys and read back as a LatLng parcelable and a
        // float.
        outState.putParcelable("center", map.getCameraPosition().target);
        outState.putFloat("zoom", map.getCameraPosition().zoom);
        outState.putString(SET_LOCATION, setLocation);

        // Only non-null objects are written, so a missing key on restore means that object was
        // never set.
        if (route != null) {
            outState.putString("route", route.toJson());
        }

        if (line != null) {
            outState.putString("line", line.toJson());
        }

        if (cycling != null) {
            outState.putString("cycling", cycling.toJson());
        }

        outState.putBooleanArray("enabledOverlays", enabledOverlays);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Pausing turns off the my-location layer and the live overlay, and onResume turns both
        // back on, so neither runs while the fragment is paused.
        map.setMyLocationEnabled(false);

        if (liveOverlay != null) {
            liveOverlay.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        map.setMyLocationEnabled(true);

        if (liveOverlay != null) {
            liveOverlay.enable();
        }
    }

    /**
     * Maps a LAYER_ code to a map type, and any other value leaves the map unchanged. LAYER_OSM
     * blanks the base map and adds OpenStreetMap tiles as a tile overlay, so only those tiles
     * show.
     */
    private void setLayer(int type) {
        switch(type) {
            case LAYER_GOOGLE:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case LAYER_SATELLITE:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case LAYER_OSM:
                map.setMapType(GoogleMap.MAP_TYPE_NONE);
                map.addTileOverlay(new TileOverlayOptions().tileProvider(new OsmTileProvider()));
                break;
        }
    }

    /**
     * Relies on each flag being true only while the matching overlay object exists, because
     * removeOverlay calls into that object without a null check.
     */
    public void toggleOverlay(int overlay) {
        if (!enabledOverlays[overlay]) {
            showOverlay(overlay);
        } else {
            removeOverlay(overlay);
        }
    }

    private void showOverlay(int overlay) {
        // The flag is set before the switch, so even a code with no case counts as shown.
        enabledOverlays[overlay] = true;

        switch (overlay) {
            case OVERLAY_ROUTE:
                routeOverlay = new RouteOverlay(this, mapView, route);
                break;
            case OVERLAY_LINE:
                lineOverlay = new LineOverlay(mapView, line);
                break;
            case OVERLAY_CYCLING:
                cyclingOverlay = new CyclingOverlay(mapView, cycling);
                break;
            case OVERLAY_LIVE:
                liveOverlay = new LiveOverlay(getActivity(), map);
                liveOverlay.enable();
                break;
            case OVERLAY_STOPS:
                // The status text is hidden first; the stops overlay then gets the TextView, and
                // its first refresh runs at the current camera position.
                text.setVisibility(View.GONE);
                stopsOverlay = new StopsOverlay(this.getActivity(), map, text);
                stopsOverlay.refresh();
                break;
        }
    }

    private void removeOverlay(int overlay) {
        // Each case removes the overlay's drawings or updates and nulls its field, and the event
        // handlers below test that field.
        enabledOverlays[overlay] = false;

        switch (overlay) {
            case OVERLAY_ROUTE:
                routeOverlay.clear();
                routeOverlay = null;
                break;
            case OVERLAY_LINE:
                lineOverlay.clear();
                lineOverlay = null;
                break;
            case OVERLAY_CYCLING:
                cyclingOverlay.clear();
                cyclingOverlay = null;
                break;
            case OVERLAY_LIVE:
                liveOverlay.disable();
                liveOverlay = null;
                break;
            case OVERLAY_STOPS:
                // The stops overlay is disabled before it is cleared, and its status text is
                // hidden again.
                stopsOverlay.disable();
                stopsOverlay.clear();
                stopsOverlay = null;
                text.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A plain tap picks a place only while setLocation is set; otherwise a long press is
        // needed.
        if (setLocation != null) {
            onMapLongClick(latLng);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        if (locationOverlay != null) {
            locationOverlay.reverseGeocode(latLng, setLocation);
        }
    }

    /**
     * onCameraChange() is called by the map after the camera has changed
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        // Passes the new camera position to each existing overlay except cycling, which gets no
        // camera events; stops are refreshed for the new view.
        if (stopsOverlay != null) {
            stopsOverlay.refresh();
        }

        if (routeOverlay != null) {
            routeOverlay.onCameraChange(position);
        }

        if (lineOverlay != null) {
            lineOverlay.onCameraChange(position);
        }

        if (liveOverlay != null) {
            liveOverlay.onCameraChange(position);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (stopsOverlay != null) {
            stopsOverlay.onMarkerClick(marker);
        }

        if (liveOverlay != null) {
            liveOverlay.onMarkerClick(marker);
        }

        // Returning true marks the click as consumed, so the map's default behaviour of centering
        // on the marker and opening its info window does not run.
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Both overlays receive every info window click, whichever of them owns the marker.
        if (locationOverlay != null) {
            locationOverlay.onInfoWindowClick(marker);
        }

        if (stopsOverlay != null) {
            stopsOverlay.onInfoWindowClick(marker);
        }
    }

    /**
     * Zoom 0 keeps the current zoom, since only positive zoom values are applied.
     */
    private void moveCamera(LatLng ll) {
        moveCamera(ll, 0);
    }

    /**
     * Example: moveCamera(center, 16) centers the map at once if the view already has a width,
     * then animates to zoom 16; otherwise the same steps run on the next layout pass.
     */
    private void moveCamera(final LatLng latlng, final float zoom) {
        /*
         * The camera is applied on the first camera change and, if the map has no size yet,
         * again once the map view has been laid out
         */
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                map.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                if (zoom > 0) {
                    map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
                }

                // Hands the camera back to this fragment after one run, so later camera moves
                // reach the overlays and are not pulled back to this point.
                map.setOnCameraChangeListener(MapFragment.this);
            }
        });

        // A zero width means the view has not been laid out yet, so the move waits for the layout
        // listener.
        if (mapView.getWidth() > 0) {
            map.moveCamera(CameraUpdateFactory.newLatLng(latlng));
            if (zoom > 0) {
                map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
            }
        } else {
            try {
                ViewTreeObserver vto = mapView.getViewTreeObserver();
                if (vto != null && vto.isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            map.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                            if (zoom > 0) {
                                map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
                            }
                            // removeOnGlobalLayoutListener exists only from API 16, so older
                            // devices use the deprecated name, and the catch covers a runtime
                            // without the newer method. Removing the listener makes this a
                            // one-time move.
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
                // Any failure while registering the listener is logged, and the move is skipped.
                Log.e(Application.TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Supplies 256 by 256 pixel OpenStreetMap tiles by filling in the template's z, x and y
     * placeholders.
     */
    private class OsmTileProvider extends UrlTileProvider {
        private String baseUrl = "http://a.tile.openstreetmap.org/{z}/{x}/{y}.png";

        public OsmTileProvider() {
            super(256, 256);
        }

        @Override
        public URL getTileUrl(int x, int y, int zoom) {
            try {
                // Example: x=3, y=5, zoom=4 gives the path 4/3/5.png on the tile host.
                return new URL(baseUrl.replace("{z}", zoom+"").replace("{x}", x+"").replace("{y}", y+""));
            } catch (MalformedURLException e) {
                Log.e("Application", Log.getStackTraceString(e));
                // A malformed URL is logged, and null is returned for that tile.
                return null;
            }
        }
    }
}
