// Stand-in for Google Play services (play-services-basement, ConnectionResult), so the app's code
// compiles and runs on Robolectric. Only the status codes the app uses, with the library's values.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private ConnectionResult() {
    }
}
