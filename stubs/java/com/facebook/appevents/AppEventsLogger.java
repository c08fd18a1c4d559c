// Stand-in for the Facebook SDK (facebook-core, AppEventsLogger), so the app's code compiles and
// runs on Robolectric. It logs nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
