// A stand-in for Firebase's FirebaseInstanceIdService in this project's host: a plain Service
// whose onTokenRefresh() the host calls when the instance id token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    /** Called when the token of FirebaseInstanceId has changed. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
