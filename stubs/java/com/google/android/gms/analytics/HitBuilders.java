// Stand-in for Google Analytics (play-services-analytics, HitBuilders), so the app's code compiles
// and runs on Robolectric.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public ScreenViewBuilder() {
        }

        /** The hit parameters; "&t" is the hit type, as in the Measurement Protocol. */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
