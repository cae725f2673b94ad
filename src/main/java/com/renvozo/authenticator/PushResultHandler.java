/*
 * Handles the result message of a push action on modalPushActivate. Success cancels the
 * notification. Codes 9 and 7 show their own errors and then cancel it. Code 4 offers a retry, and
 * any other code shows its message with a cancel action.
 */
package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for the push action result of modalPushActivate
 */
final class PushResultHandler extends Handler {
    final modalPushActivate owner;

    PushResultHandler(modalPushActivate pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void handleMessage(Message iMessage) {
        final int returnCode = iMessage.getData().getInt("error");

        // The push helper is pointed at this screen and at the application context before any
        // cancel call below uses it.
        helperPush.setActivity(this.owner.activity);
        helperPush.setContext(this.owner.getApplicationContext());

        // Display alert dialog if return code is an error, else cancel the notification
        if (returnCode == 0) {
            helperPush.cancelNotification(this.owner.alias, this.owner.returnHome);
        } else if (returnCode == 9) {
            UiFunctions.showNoDeviceError(this.owner.activity);
            // Passes false here instead of returnHome, unlike the success path.
            helperPush.cancelNotification(this.owner.alias, false);
        } else if (returnCode == 7) {
            UiFunctions.showBlockedError(this.owner.activity);
            helperPush.cancelNotification(this.owner.alias, false);
        } else if (returnCode == 4) {
            UiFunctions.showNeutralDialog(this.owner.activity, UiFunctions.getErrorMessage(returnCode),
                              new PushRetryListener(PushResultHandler.this));
        } else {
            UiFunctions.showNeutralDialog(this.owner.activity, UiFunctions.getErrorMessage(returnCode),
                              new PushCancelListener(PushResultHandler.this));
        }
    }
}
