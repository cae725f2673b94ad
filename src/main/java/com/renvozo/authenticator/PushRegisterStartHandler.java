/*
 * Handles the result of the first push-registration call, which arrives as an int under "error" in
 * the message bundle. On 0 it chains to action 110 and passes helperPush.resultHandler as the
 * handler for that call. On 9 it resets preferences and restarts activation, and on 7 it opens the
 * unlock screen. Any other code is only logged.
 */
package com.renvozo.authenticator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
final class PushRegisterStartHandler extends Handler {

    @Override
    public final void handleMessage(Message msg) {
        int errcode = msg.getData().getInt("error");
        UiFunctions.logDebug("helperPush - pushRegisterStart result is " + errcode);

        // Cleared before branching, so every outcome, including the returns below, releases the
        // in-progress flag.
        helperPush.checkInProgress = false;

        if (errcode == 0L) {
            // The next step runs in the action library, and its outcome goes to
            // helperPush.resultHandler rather than back to this handler.
            IwLibFunctions.startAction(helperPush.activity, 110, helperPush.resultHandler);

        } else if (errcode == 9L) {

            PreferencesHelper.resetPreferences(helperPush.activity);

            Intent intent = new Intent(helperPush.appContext, modalActivation.class);
            // CLEAR_TASK is added only on API 11 and later; NEW_TASK alone is used before that.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            helperPush.activity.startActivity(intent);
            // Finishing the current activity keeps the old screen off the new back stack.
            helperPush.activity.finish();
            return;
        } else if (errcode == 7L) {
            Intent intent = new Intent(helperPush.appContext, modalUnlock.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            helperPush.activity.startActivity(intent);
            helperPush.activity.finish();
            return;
        }
    }
}
