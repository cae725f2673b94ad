/*
 * Continues the add-service flow when an action reports back with the int error in the message
 * bundle. On code 0 it reads the PIN mode. Mode 0 goes straight to action dialog 40 with
 * finalizeHandler. Modes 1 and 2 open viewAddServiceEnterPin or viewAddServiceDefinePin and pass
 * the entered code as the code extra. Other codes get the same dialogs as in
 * AddServiceErrorHandler.
 */
package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class AddServiceResultHandler extends Handler {
    final viewAddService addService;

    AddServiceResultHandler(final viewAddService activity) {
        super();
        this.addService = activity;
    }

    public final void handleMessage(final Message msg) {
        final Bundle bundle = msg.getData();
        final int err = bundle.getInt("error");

        if (err == 0L) {
            // The mode is read only after a success, so a failed action never opens a PIN screen.
            final long pinMode = IwLibFunctions.getPinMode();

            Intent targetActivity = null;
            // Mode 0 stays on this screen and moves on through a dialog instead of starting
            // another activity.
            if (pinMode == 0L) {
                UiFunctions.showActionDialog(this.addService, 40, this.addService.finalizeHandler);
            } else {
                if (pinMode == 1L) {
                    targetActivity = new Intent(this.addService, viewAddServiceEnterPin.class);
                    // The value stored by AddServiceClickListener is sent under the key code.
                    targetActivity.putExtra("code", this.addService.code);
                } else if (pinMode == 2L) {
                    targetActivity = new Intent(this.addService, viewAddServiceDefinePin.class);
                    targetActivity.putExtra("code", this.addService.code);
                }
                this.addService.startActivity(targetActivity);
            }

        } else {
            if (err == 9L) {
                UiFunctions.showNoDeviceError(this.addService);
            } else if (err == 5L) {
                UiFunctions.showMajorVersionError(this.addService, false);
            } else {
                // Codes 1 and 4 empty codeInput so the retry starts from an empty field, and they
                // still reach showErrorCode below.
                if ((err == 1L) || err == 4L) {
                    this.addService.codeInput.setText("");
                }
                // display appropriate error dialog
                if (err == 7L) {
                    UiFunctions.showBlockedError(this.addService);
                } else {
                    UiFunctions.showErrorCode(this.addService, err, null);
                }
            }
        }
    }
}
