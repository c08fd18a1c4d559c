// Stand-in for Firebase Instance ID (firebase-iid, FirebaseInstanceId), so the app's code compiles
// and runs on Robolectric. The token is a random UUID made on first use and kept for the life of
// the process; nothing is registered with a server.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId _instance;

    private final String _token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (_instance == null) {
            _instance = new FirebaseInstanceId();
        }
        return _instance;
    }

    /** The same token on every call. */
    public String getToken() {
        return _token;
    }
}
