// Stand-in for Google Maps (play-services-maps, CameraUpdate), so the app's code compiles and runs
// on Robolectric. An update holds a new target, a new zoom, or both.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /** null: the target stays. */
    final LatLng target;
    /** NaN: the zoom stays. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
