// Stand-in for Google Maps (play-services-maps, BitmapDescriptorFactory), so the app's code
// compiles and runs on Robolectric.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
