/*
 * A Firebase instance-ID service that, on each token refresh, reads the new token and stores it in
 * the app's default shared preferences under the FCM connector's key name.
 */
package com.valtarix.fenrotra.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.connectivity.FCMUpdateServletConnector;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FireBaseInstanceId extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Any exception thrown here is caught and ignored, so a failed refresh leaves whatever
        // token was stored before.
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            // The preferences need a context, so when Screen has none the new token is not saved.
            if (Screen.getContext() != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Screen.getContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(FCMUpdateServletConnector.FIREBASE_INSTANCE_ID_NAME, refreshedToken);
                editor.apply();
            }
        } catch (Exception e) {
        }
    }
}
