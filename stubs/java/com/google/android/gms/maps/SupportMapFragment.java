// Stand-in for Google Maps (play-services-maps, SupportMapFragment), so the app's code compiles and
// runs on Robolectric. A support-v4 Fragment whose view is an empty FrameLayout; getMap() gives
// the GoogleMap stand-in that keeps what the app puts on the map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap _map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** The old synchronous API: the same map for the life of the fragment. */
    public GoogleMap getMap() {
        if (_map == null) {
            _map = new GoogleMap();
        }
        return _map;
    }
}
