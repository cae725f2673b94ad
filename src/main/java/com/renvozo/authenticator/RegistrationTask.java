package com.renvozo.authenticator;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Gets the FCM token in the background and registers it only when it differs from the saved one.
 */
final class RegistrationTask extends AsyncTask {
    final boolean refreshRegistration;

    RegistrationTask(boolean refresh) {
        refreshRegistration = refresh;
    }

    @Override
    protected final Object doInBackground(Object[] nothing) {
        if (helperPush.firebaseMessaging == null) {
            helperPush.firebaseMessaging = com.google.firebase.messaging.FirebaseMessaging.getInstance();
        }
        UiFunctions.logDebug(new StringBuilder("helperPush - senderId is ").append(IwLibFunctions.senderId).toString());
        // Without a refresh, pushToken is cleared instead of being read from FCM.
        if (refreshRegistration) {
            helperPush.pushToken = FirebaseInstanceId.getInstance().getToken();
        } else {
            helperPush.pushToken = "";
        }
        UiFunctions.logDebug(new StringBuilder("Registration ID is ").append(helperPush.pushToken).toString());
        // Registration is skipped when pushToken equals the saved id.
        if (helperPush.getRegistrationId().equals(helperPush.pushToken)) {
            UiFunctions.logDebug("FCM registration ID did not change, bypassing push register");
            helperPush.registrationPending = false;
        } else {
            helperPush.registrationPending = true;
        }
        return new StringBuilder("FCM registration ID is ").append(helperPush.pushToken).toString();
    }

    @Override
    protected final void onPostExecute(Object msg) {
        UiFunctions.logDebug(new StringBuilder("helperPush - ").append(msg).toString());
        if (helperPush.registrationPending) {
            helperPush.registerPush(helperPush.pushToken);
        } else {
            // nothing to register: the push check ends here
            helperPush.checkInProgress = false;
        }
    }
}
