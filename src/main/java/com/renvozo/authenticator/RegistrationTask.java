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
            helperPush.firebaseMessaging = com.google.firebase.messaging.a.a();
        }
        UiFunctions.logDebug(new StringBuilder("helperPush - senderId is ").append(IwLibFunctions.senderId).toString());
        // Without a refresh, regId is cleared instead of being read from FCM.
        if (refreshRegistration) {
            helperPush.regId = FirebaseInstanceId.a().d();
        } else {
            helperPush.regId = "";
        }
        UiFunctions.logDebug(new StringBuilder("Registration ID is ").append(helperPush.regId).toString());
        // Registration is skipped when regId equals the saved id.
        if (helperPush.getSavedRegId().equals(helperPush.regId)) {
            UiFunctions.logDebug("FCM registration ID did not change, bypassing push register");
            helperPush.registrationNeeded = false;
        } else {
            helperPush.registrationNeeded = true;
        }
        return new StringBuilder("FCM registration ID is ").append(helperPush.regId).toString();
    }

    @Override
    protected final void onPostExecute(Object msg) {
        UiFunctions.logDebug(new StringBuilder("helperPush - ").append((String) msg).toString());
        if (helperPush.registrationNeeded) {
            helperPush.registerPushId(helperPush.regId);
        }
    }
}
