/*
 * Handles the PIN definition result message. Code 0 opens the main screen and 5 shows the major
 * version error. Any other code goes to setLogoCount, and then the screen finishes.
 */
package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

/**
 * Return handler for the PIN definition
 */
final class DefinePinResultHandler extends Handler {
    final modalActivationDefinePin owner;

    DefinePinResultHandler(modalActivationDefinePin pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void handleMessage(Message iMessage) {
        int returnCode = iMessage.getData().getInt("error");

        if (returnCode == 0) {
            modalActivationDefinePin.startMainActivity(this.owner);
        } else if (returnCode == 5) {
            UiFunctions.showMajorVersionError(this.owner, true);
        } else {
            // activation failed
            UiFunctions.setLogoCount(returnCode);
            // Resets the shared dialogInProgress flag; in this handler only the failure path
            // clears it.
            UiFunctions.dialogInProgress.set(false);
            this.owner.finish();
        }
    }
}
