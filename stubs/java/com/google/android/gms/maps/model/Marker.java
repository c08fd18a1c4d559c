// Stand-in for Google Maps (play-services-maps, Marker), so the app's code compiles and runs on
// Robolectric. A marker keeps its options; showInfoWindow builds the info window view through the
// map's InfoWindowAdapter, as the library does, and keeps it for inspection.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap _map;
    private final LatLng _position;
    private final boolean _draggable;
    private final BitmapDescriptor _icon;
    private boolean _infoWindowShown;
    private View _infoWindowView;

    /** Made by GoogleMap.addMarker; the library's constructor is internal too. */
    public Marker(GoogleMap map, MarkerOptions options) {
        _map = map;
        _position = options.getPosition();
        _draggable = options.isDraggable();
        _icon = options.getIcon();
    }

    public LatLng getPosition() {
        return _position;
    }

    public boolean isDraggable() {
        return _draggable;
    }

    /**
     * Asks the map's InfoWindowAdapter for the whole window first and, when that is null, for its
     * contents (which the library puts in its default frame). With no adapter, or when both are
     * null, the library shows its default window; the stand-in then keeps no view.
     */
    public void showInfoWindow() {
        View view = null;
        GoogleMap.InfoWindowAdapter adapter = _map.getInfoWindowAdapter();
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null) {
                view = adapter.getInfoContents(this);
            }
        }
        _infoWindowView = view;
        _infoWindowShown = true;
    }

    public void hideInfoWindow() {
        _infoWindowShown = false;
        _infoWindowView = null;
    }

    public boolean isInfoWindowShown() {
        return _infoWindowShown;
    }

    /** Stand-in accessor: the view the InfoWindowAdapter built in the last showInfoWindow, or null. */
    public View getInfoWindowView() {
        return _infoWindowView;
    }

    /** Stand-in accessor: the icon given in the MarkerOptions, or null for the default marker. */
    public BitmapDescriptor getIcon() {
        return _icon;
    }
}
