/*
 * Handles the error int of an action started on the PIN-entry screen. Code 0 opens the keyboard,
 * and codes 9, 5 and 7 get dedicated dialogs. Code 2 shows its error and starts viewAddService,
 * and other codes show the numbered error.
 */
package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class EnterPinErrorHandler extends Handler {
    final viewAddServiceEnterPin enterPin;

    EnterPinErrorHandler(final viewAddServiceEnterPin activity) {
        super();
        this.enterPin = activity;
    }

    public final void handleMessage(final Message msg) {
        final int err = msg.getData().getInt("error");

        if (err == 0L) {
            UiFunctions.showKeyboard(this.enterPin, null);
        } else if (err == 9L) {
            UiFunctions.showNoDeviceError(this.enterPin);
        } else if (err == 5L) {
            UiFunctions.showMajorVersionError(this.enterPin, false);
        } else if (err == 7L) {
            UiFunctions.showBlockedError(this.enterPin);
        } else if (err == 2L) {
            UiFunctions.showErrorCode(this.enterPin, err, null);
            // go back to AddService
            final Intent targetActivity = new Intent(this.enterPin, viewAddService.class);
            // finish is not called here, unlike in EnterPinRedirectListener, so the PIN-entry
            // screen remains beneath the new one.
            this.enterPin.startActivity(targetActivity);
        } else {
            // Codes 1 and 4 empty the PIN field; every other code keeps its contents.
            if (err == 1L || err == 4L) {
                this.enterPin.pinInput.setText("");
            }

            UiFunctions.showErrorCode(this.enterPin, err, null);
        }
    }
}
