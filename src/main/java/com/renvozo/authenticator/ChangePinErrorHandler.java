/*
 * Maps the int under error in the result message to a dialog on the change-PIN screen. Every
 * branch passes changePin.self as the context.
 */
package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

final class ChangePinErrorHandler extends Handler {
    final viewChangePin changePin;

    ChangePinErrorHandler(final viewChangePin activity) {
        super();
        this.changePin = activity;
    }

    public final void handleMessage(final Message msg) {
        final int err = msg.getData().getInt("error");

        if (err == 0L) {
            UiFunctions.showSyncOk(this.changePin.self);
        } else if (err == 9L) {
            UiFunctions.showNoDeviceError(this.changePin.self);
        } else if (err == 5L) {
            UiFunctions.showMajorVersionError(this.changePin.self, false);
        } else if (err == 7L) {
            UiFunctions.showBlockedError(this.changePin.self);
        } else if (err == 1L) {
            UiFunctions.showErrorDialog(this.changePin.self);
        } else {
            // default behaviour, simply show dialog
            UiFunctions.showErrorCode(this.changePin.self, err, null);
        }
    }
}
