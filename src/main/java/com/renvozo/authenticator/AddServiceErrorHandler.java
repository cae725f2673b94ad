/*
 * Shows the result of an add-service action, read as the int error from the message bundle. Code 0
 * is reported as a sync success. Codes 9, 5 and 7 each get their own dialog, and every other code
 * goes to showErrorCode.
 */
package com.renvozo.authenticator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class AddServiceErrorHandler extends Handler {
    final viewAddService addService;

    AddServiceErrorHandler(final viewAddService activity) {
        super();
        this.addService = activity;
    }

    public final void handleMessage(final Message msg) {
        final Bundle bundle = msg.getData();
        final int err = bundle.getInt("error");

        if (err == 0L) {
            UiFunctions.showSyncOk(this.addService);
        } else {
            if (err == 9L) {
                UiFunctions.showNoDeviceError(this.addService);
            } else if (err == 5L) {
                UiFunctions.showMajorVersionError(this.addService, false);
            } else {
                // Codes 1 and 4 also empty the code field so a fresh code can be typed; every
                // other code keeps the input.
                if ((err == 1L) || err == 4L) {
                    this.addService.codeInput.setText("");
                }
                // display appropriate error dialog
                if (err == 7L) {
                    UiFunctions.showBlockedError(this.addService);
                } else {
                    // Every remaining code, including 1 and 4 after their field is cleared, gets
                    // the generic numbered error dialog.
                    UiFunctions.showErrorCode(this.addService, err, null);
                }
            }
        }
    }
}
