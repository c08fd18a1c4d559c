// Stand-in for Firebase Cloud Messaging (firebase-messaging, FirebaseMessagingService), so the
// app's code compiles and runs on Robolectric. No messages arrive by themselves; a test can call
// the callbacks.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
