/*
 * A Firebase messaging service whose received-message and deleted-messages callbacks both have
 * empty bodies, so nothing is done with them here.
 */
package com.valtarix.fenrotra.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FireBaseMessaging extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public void onDeletedMessages() {
    }
}
