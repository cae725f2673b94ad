/*
 * Receives the result of an action started from the PIN-definition screen, as an int stored under
 * the key error in the message bundle. Codes 0, 9, 5 and 7 each open their own UiFunctions dialog.
 * Any other code clears both PIN fields, retries through action dialog 4 when a service code is
 * held, and shows the error code.
 */
package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

final class AddServiceDefinePinResultHandler extends Handler {
    final viewAddServiceDefinePin definePin;

    AddServiceDefinePinResultHandler(final viewAddServiceDefinePin activity) {
        super();
        this.definePin = activity;
    }

    public final void handleMessage(final Message msg) {
        // Bundle.getInt returns 0 when the key is missing, so a message without an error value
        // takes the success branch.
        final int err = msg.getData().getInt("error");

        if (err == 0L) {
            UiFunctions.showSyncOk(this.definePin);
        } else if (err == 9L) {
            UiFunctions.showNoDeviceError(this.definePin);
        } else if (err == 5L) {
            UiFunctions.showMajorVersionError(this.definePin, false);
        } else {
            if (err == 7L) {
                UiFunctions.showBlockedError(this.definePin);
            } else {
                // Both fields are cleared before the retry, so the user starts again from empty
                // entries.
                this.definePin.pinInput.setText("");
                this.definePin.pinConfirmInput.setText("");
                // An empty serviceCode stops the retry. Otherwise the code is stored before action
                // dialog 4 starts on startHandler.
                if (!IwLibFunctions.isNonEmpty(this.definePin.serviceCode)) {
                    // the code is empty, report it
                    UiFunctions.showNeutralDialog(this.definePin, this.definePin.getString(R.string.err_codeempty), null);
                } else {
                    // store the pending code
                    IwLibFunctions.setPendingCode(this.definePin.serviceCode);

                    UiFunctions.showActionDialog(this.definePin, 4, this.definePin.startHandler);
                }

                // This runs on both the empty and the retry path, after the dialog for that path
                // has been requested.
                UiFunctions.showErrorCode(this.definePin, err, null);
            }
        }
    }
}
