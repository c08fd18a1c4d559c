// Stand-in for Firebase Instance ID (firebase-iid, FirebaseInstanceIdService), so the app's code
// compiles and runs on Robolectric. Nothing calls onTokenRefresh by itself; a test can call it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the token changes; the app reads the new one with FirebaseInstanceId.getToken(). */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
