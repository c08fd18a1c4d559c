// Stand-in for Firebase Cloud Messaging (firebase-messaging, RemoteMessage), so the app's code
// compiles and runs on Robolectric. A message is its data payload.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> _data;

    public RemoteMessage(Map<String, String> data) {
        _data = (data == null) ? new HashMap<String, String>() : new HashMap<String, String>(data);
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(_data);
    }
}
