// Stand-in for Google Maps (play-services-maps, GoogleMap), so the app's code compiles and runs on
// Robolectric. Nothing is drawn: the map keeps its markers, camera, info window adapter and
// my-location flag, and exposes them through read accessors.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    /** Builds the view of a marker's info window. */
    public interface InfoWindowAdapter {
        /** The whole window, or null to use the default frame with getInfoContents inside. */
        View getInfoWindow(Marker marker);

        /** The contents of the default frame, or null for the default contents. */
        View getInfoContents(Marker marker);
    }

    /** The library's defaults: centred on 0,0 at zoom 2 (the whole world). */
    private static final float DEFAULT_ZOOM = 2.0f;
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final List<Marker> _markers = new ArrayList<Marker>();
    private InfoWindowAdapter _infoWindowAdapter;
    private boolean _myLocationEnabled;
    private CameraPosition _cameraPosition = new CameraPosition(new LatLng(0, 0), DEFAULT_ZOOM);

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        _myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return _myLocationEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        _infoWindowAdapter = adapter;
    }

    /** Stand-in accessor: the adapter set last, or null. */
    public InfoWindowAdapter getInfoWindowAdapter() {
        return _infoWindowAdapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        _markers.add(marker);
        return marker;
    }

    /** Stand-in accessor: the markers added so far, in order. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(_markers);
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /** The stand-in does not animate: the camera reaches its end position at once. */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    public CameraPosition getCameraPosition() {
        return _cameraPosition;
    }

    private void apply(CameraUpdate update) {
        LatLng target = (update.target != null) ? update.target : _cameraPosition.target;
        float zoom = Float.isNaN(update.zoom) ? _cameraPosition.zoom
                : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        _cameraPosition = new CameraPosition(target, zoom);
    }
}
