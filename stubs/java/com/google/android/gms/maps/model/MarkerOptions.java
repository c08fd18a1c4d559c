// Stand-in for Google Maps (play-services-maps, MarkerOptions), so the app's code compiles and runs
// on Robolectric.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng _position;
    private boolean _draggable;
    private BitmapDescriptor _icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        _position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        _draggable = draggable;
        return this;
    }

    /** A null icon means the default marker. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        _icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return _position;
    }

    public boolean isDraggable() {
        return _draggable;
    }

    public BitmapDescriptor getIcon() {
        return _icon;
    }
}
