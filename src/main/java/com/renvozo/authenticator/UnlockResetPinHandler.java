/*
 * Shows the outcome of an unlock or PIN-reset action from the error int in the message bundle. On
 * code 0, isResettingPin chooses showResetOk or showSyncOk, both given the screen's activity
 * field. Codes 9, 2, 5 and 7 get dedicated dialogs.
 */
package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

final class UnlockResetPinHandler extends Handler {
    final modalUnlockResetPin unlockPin;

    UnlockResetPinHandler(final modalUnlockResetPin activity) {
        super();
        this.unlockPin = activity;
    }

    public final void handleMessage(final Message msg) {
        final int error = msg.getData().getInt("error");
        UiFunctions.logDebug("handler received " + error);
        if (error == 0L) {
            // The same success code leads to two different messages, so this flag must be set
            // correctly before the action's result arrives.
            if (this.unlockPin.isResettingPin) {
                UiFunctions.showResetOk(this.unlockPin.activity);
            } else {
                UiFunctions.showSyncOk(this.unlockPin.activity);
            }
        } else if (error == 9L) {
            UiFunctions.showNoDeviceError(this.unlockPin);
        } else if (error == 2L) {
            UiFunctions.showCodeError(this.unlockPin);
        } else if (error == 5L) {
            UiFunctions.showMajorVersionError(this.unlockPin, false);
        } else {
            // Both PIN fields are cleared only for the remaining codes, before either the blocked
            // dialog or the numbered error dialog is shown.
            this.unlockPin.pinInput.setText("");
            this.unlockPin.pinConfirmInput.setText("");
            if (error == 7L) {
                UiFunctions.showBlockedError(this.unlockPin);
            } else {
                // closes the activity once the error dialog is dismissed
                UiFunctions.showErrorCode(this.unlockPin, error, new UnlockErrorDismissListener(this));
            }
        }
    }
}
