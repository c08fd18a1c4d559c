// Stand-in for Google Maps (play-services-maps, BitmapDescriptor), so the app's code compiles and
// runs on Robolectric. It keeps the drawable resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int _resourceId;

    BitmapDescriptor(int resourceId) {
        _resourceId = resourceId;
    }

    /** Stand-in accessor: the drawable resource id given to BitmapDescriptorFactory.fromResource. */
    public int getResourceId() {
        return _resourceId;
    }
}
