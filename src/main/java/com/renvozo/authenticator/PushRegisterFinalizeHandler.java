/*
 * Reacts on the main thread to the result of the push-registration finalize call, which arrives as
 * an int under "error" in the message bundle. A result of 0 saves the registration for
 * helperPush.pushToken. A result of 9 resets preferences and restarts at the activation screen,
 * and 7 opens the unlock screen. A result of 190 starts registration again with the same token,
 * and any other result shows a failure dialog. All state is read from helperPush statics, and its
 * checkInProgress flag is cleared before branching.
 */
package com.renvozo.authenticator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Handle finalize push ws call
 */
@SuppressLint("HandlerLeak")
final class PushRegisterFinalizeHandler extends Handler {

    @Override
    public final void handleMessage(Message msg) {
        // Bundle.getInt returns 0 when the key is missing, so a message without "error" takes the
        // success branch.
        int errcode = msg.getData().getInt("error");

        UiFunctions.logDebug("helperPush - pushRegisterFinalize result is " + errcode);

        // Cleared before any branch, so the early returns for 9 and 7 also release the flag.
        helperPush.checkInProgress = false;

        if (errcode == 0L) {
            helperPush.saveRegistration(helperPush.pushToken);

            // Matched by simple class name, so the toast appears only when the current helperPush
            // activity is viewPushSettings.
            if (helperPush.activity.getClass().getSimpleName().equals("viewPushSettings")) {
                String msg3 = helperPush.activity.getString(R.string.ok_push_enabled);
                Toast.makeText(helperPush.activity, msg3, Toast.LENGTH_SHORT).show();
            }
        } else if (errcode == 9L) {
            PreferencesHelper.resetPreferences(helperPush.activity);

            Intent intent = new Intent(helperPush.appContext, modalActivation.class);
            // NEW_TASK, plus CLEAR_TASK on API 11 and later, starts activation on a fresh back
            // stack; before API 11 only NEW_TASK is set.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            helperPush.activity.startActivity(intent);
            // Finishing the current activity keeps it from coming back on top of the activation
            // screen.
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
        } else if (errcode == 190) {
            // Starts a new registration with the token already held in helperPush.
            helperPush.registerPush(helperPush.pushToken);
        } else {
            // For any other code, the failure dialog is shown only on the push settings screen and
            // is dropped silently elsewhere.
            if (helperPush.activity.getClass().getSimpleName().equals("viewPushSettings")) {
                UiFunctions.showPushEnableFailed(helperPush.activity);
            }
        }
    }
}
