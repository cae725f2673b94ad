package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

final class PushReturnHomeHandler extends Handler {
    public final void handleMessage(Message msg) {
        // A missing or non-compliant biokey always goes to viewServices with both flags as extras,
        // even when notifications are still queued.
        if (helperPush.missingBiokey || helperPush.notCompliantBiokey) {
            UiFunctions.logDebug("helperPush - missingBiokey or notCompliantBiokey");

            UiFunctions.hideKeyboardSafely(helperPush.activity);
            final Intent intent = new Intent(helperPush.activity, viewServices.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // FLAG_ACTIVITY_CLEAR_TASK exists from API 11 and only works together with
            // FLAG_ACTIVITY_NEW_TASK. It leaves the new screen alone in its task.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            intent.putExtra("missingBiokey", helperPush.missingBiokey);
            intent.putExtra("notCompliantBiokey", helperPush.notCompliantBiokey);
            helperPush.activity.startActivity(intent);
        }
        else if (!UiFunctions.pendingActions.isEmpty() || UiFunctions.getServicesActivity() != null) {
            if (UiFunctions.pendingActions.isEmpty()) {
                UiFunctions.logDebug("helperPush - no more notifications in queue");
            }
            else {
                UiFunctions.logDebug("helperPush - other notifications are in queue and / or services view already available, not returning to home");
            }
        }
        else {
            UiFunctions.logDebug("helperPush - returning to home");

            UiFunctions.hideKeyboardSafely(helperPush.activity);
            final Intent intent = new Intent(helperPush.activity, viewServices.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            // startWithClose carries helperPush.cancelRequested to the new screen, once.
            intent.putExtra("startWithClose", helperPush.cancelRequested);
            helperPush.cancelRequested = false;
            helperPush.activity.startActivity(intent);
        }
    }
}
