// Stand-in for Google Analytics (play-services-analytics, Tracker), so the app's code compiles and
// runs on Robolectric. It records and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void setAppVersion(String appVersion) {
    }

    public void send(Map<String, String> params) {
    }
}
