package com.renvozo.authenticator;

import android.os.AsyncTask;

/**
 * Starts the push check. The background step does no work, so its only effect is to move the call
 * onto the UI thread.
 */
final class PushCheckTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object[] nothing) {
        return "checkPushInBackground";
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The flag is set before the action starts, so it is already true by the time its result
        // reaches the handler.
        helperPush.checkInProgress = true;
        IwLibFunctions.startAction(helperPush.activity, 13, helperPush.checkPushHandler);
    }
}
