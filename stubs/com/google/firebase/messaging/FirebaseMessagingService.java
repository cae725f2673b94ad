// A stand-in for Firebase's FirebaseMessagingService in this project's host: a plain Service
// whose callbacks the host calls to deliver a push message or report a messaging event.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** Called for each push message received. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when pending messages were dropped before delivery. */
    public void onDeletedMessages() {
    }

    /** Called when an upstream message could not be sent. */
    public void onSendError(String messageId, Exception exception) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
