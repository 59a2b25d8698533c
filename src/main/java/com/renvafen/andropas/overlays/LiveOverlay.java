/*
 * Shows live vehicle positions as rotated icons with the vehicle's code written on them. enable()
 * starts a Live runnable on its own thread and hands it this overlay, which the runnable reports
 * back to through addItem and onLiveError. addItem keeps the latest item for each id, builds the
 * icon on the calling thread, and posts the marker update to the UI thread, replacing any marker
 * already stored for that id. onCameraChange records the map bearing, which icons built afterwards
 * use to offset their rotation.
 */
package com.renvafen.andropas.overlays;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renvafen.andropas.Application;
import com.renvafen.andropas.R;
import com.renvafen.andropas.api.Live;
import com.renvafen.andropas.api.Util;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

public class LiveOverlay implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener {

    /**
     * Written by the camera listener and read whenever an icon is built. Icons that are already on
     * the map keep the rotation they were built with.
     */
    private float mapBearing = 0;

    private GoogleMap map;
    private Activity activity;
    private Live live;
    private Thread liveThread;
    private DisplayMetrics metrics;
    /**
     * Both maps are keyed by vehicle id, so a repeated id replaces the earlier item or marker
     * instead of adding a second one.
     */
    private HashMap<String, LiveItem> items = new HashMap<>();
    private HashMap<String, Marker> markers = new HashMap<>();

    private Bitmap iconTram;
    private Bitmap iconBus;
    private Bitmap iconTrain;
    private Bitmap iconMetro;

    public LiveOverlay(Activity activity, GoogleMap map) {
        this.map = map;
        this.activity = activity;

        iconTram = BitmapFactory.decodeResource(activity.getResources(), R.drawable.marker_live_tram);
        iconBus = BitmapFactory.decodeResource(activity.getResources(), R.drawable.marker_live_bus);
        iconTrain = BitmapFactory.decodeResource(activity.getResources(), R.drawable.marker_live_train);
        iconMetro = BitmapFactory.decodeResource(activity.getResources(), R.drawable.marker_live_metro);

        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    public void enable() {
        // Stopping any previous feed first means this overlay starts a single new feed thread and
        // replaces the earlier one.
        disable();

        live = new Live(this);
        liveThread = new Thread(live);
        liveThread.start();
    }

    public synchronized void disable() {
        if (liveThread != null) {
            // Interrupting only asks the thread to stop. Clearing liveThread is what makes addItem
            // and any already-posted runnables ignore later updates.
            liveThread.interrupt();
        }
        liveThread = null;
        live = null;

        items.clear();
        clearMarkers();
    }

    public synchronized void addItem(LatLng latlng, final String id, String code, int type, int bearing) {
        // Updates that arrive after disable() are dropped.
        if (liveThread == null) {
            return;
        }

        final LiveItem item = new LiveItem(latlng, id, code, type, bearing);
        items.put(id, item);
        // The icon is rendered on the calling thread before posting, so the UI thread only adds
        // and removes markers.
        final BitmapDescriptor bmd = item.getIcon();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check is repeated because disable() may have run between posting this
                // runnable and its execution.
                if (liveThread == null) {
                    return;
                }

                // The new marker is added before the old one is removed, so the two can appear
                // together briefly rather than leaving a gap.
                Marker marker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(bmd).position(item.latlng));
                Marker oldMarker = markers.get(id);
                if (oldMarker != null) {
                    oldMarker.remove();
                }
                markers.put(id, marker);
            }
        });
    }

    private void clearMarkers() {
        for (Map.Entry<String, Marker> entry : markers.entrySet()) {
            entry.getValue().remove();
        }
        markers.clear();
    }

    public void onLiveError(Exception e) {
        Log.e(Application.TAG, Log.getStackTraceString(e));
    }

    private class LiveItem {
        public LatLng latlng;
        public String code;
        private Bitmap baseIcon;
        private Paint paint;
        private int bearing;

        public LiveItem(LatLng latlng, String id, String code, int type, int bearing) {
            this.latlng = latlng;
            this.code = code;
            this.bearing = bearing;

            paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            // Codes shorter than 3 characters get a 15-unit font and longer ones 13, scaled by
            // screen density. At density 2 that gives 30 or 26 pixels.
            paint.setTextSize((code.length() < 3 ? 15 : 13) * metrics.density);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            paint.setAntiAlias(true);

            // Tram, metro and train types choose their own icons; any other value gets the bus
            // icon.
            switch (type) {
                case Util.TYPE_TRAM:
                    baseIcon = iconTram;
                    break;
                case Util.TYPE_METRO:
                    baseIcon = iconMetro;
                    break;
                case Util.TYPE_TRAIN:
                    baseIcon = iconTrain;
                    break;
                default:
                    baseIcon = iconBus;
            }
        }

        public BitmapDescriptor getIcon() {
            Matrix matrix = new Matrix();
            // The rotation is the vehicle's bearing relative to the map. A vehicle bearing of 90
            // on a map turned to 30 gives 60 degrees clockwise on screen.
            matrix.postRotate(bearing - mapBearing);
            // Rotating by an angle that is not a multiple of 90 enlarges the bitmap, which is why
            // the label is centred using the rotated icon's own size.
            Bitmap icon = Bitmap.createBitmap(baseIcon, 0, 0, baseIcon.getWidth(), baseIcon.getHeight(), matrix, true);
            // A Canvas needs a mutable bitmap, so the rotated result is copied into a mutable
            // ARGB_8888 one.
            icon = icon.copy(Bitmap.Config.ARGB_8888, true);

            Canvas canvas = new Canvas(icon);
            Rect bounds = new Rect();
            paint.getTextBounds(code, 0, code.length(), bounds);
            int textWidth = bounds.right - bounds.left;
            int textHeight = bounds.bottom - bounds.top;
            // The text is centred using integer halves, with the baseline placed half the text
            // height below the middle. For example, a 40-pixel icon and 12-pixel-wide text start
            // at x 14.
            canvas.drawText(code, icon.getWidth() / 2 - textWidth / 2, icon.getHeight() / 2 + textHeight / 2, paint);

            return BitmapDescriptorFactory.fromBitmap(icon);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default click behaviour in place.
        return false;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        mapBearing = cameraPosition.bearing;
    }
}
