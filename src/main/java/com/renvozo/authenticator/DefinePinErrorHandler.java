/*
 * Handles the error int of an action started on the PIN-definition screen. Code 0 opens the
 * keyboard rather than a success dialog. Codes 9, 5 and 7 get their own dialogs, and code 2 shows
 * its error and then starts viewAddService.
 */
package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class DefinePinErrorHandler extends Handler {
    final viewAddServiceDefinePin definePin;

    DefinePinErrorHandler(final viewAddServiceDefinePin activity) {
        super();
        this.definePin = activity;
    }

    public final void handleMessage(final Message msg) {
        final int err = msg.getData().getInt("error");

        if (err == 0L) {
            UiFunctions.showKeyboard(this.definePin, null);
        } else if (err == 9L) {
            UiFunctions.showNoDeviceError(this.definePin);
        } else if (err == 5L) {
            UiFunctions.showMajorVersionError(this.definePin, false);
        } else if (err == 7L) {
            UiFunctions.showBlockedError(this.definePin);
        } else if (err == 2L) {
            UiFunctions.showErrorCode(this.definePin, err, null);
            // go back to AddService
            final Intent targetActivity = new Intent(this.definePin, viewAddService.class);
            // finish is not called, so the PIN-definition screen stays on the back stack beneath
            // the new add-service screen.
            this.definePin.startActivity(targetActivity);
        } else {
            // Codes 1 and 4 empty both PIN fields; every other code keeps them and only shows the
            // error.
            if (err == 1L || err == 4L) {
                this.definePin.pinInput.setText("");
                this.definePin.pinConfirmInput.setText("");
            }
            UiFunctions.showErrorCode(this.definePin, err, null);
        }
    }
}
