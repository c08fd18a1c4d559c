// Stand-in for Google Analytics (play-services-analytics, GoogleAnalytics), so the app's code
// compiles and runs on Robolectric. It reports nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics _instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (_instance == null) {
            _instance = new GoogleAnalytics();
        }
        return _instance;
    }

    /** A new tracker; the configuration resource (R.xml.global_tracker) is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
