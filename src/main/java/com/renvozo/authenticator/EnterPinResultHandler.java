/*
 * Handles the PIN entry result message. Code 0 opens the main screen and 5 shows the major version
 * error. Any other code goes to setLogoCount, and then the screen finishes.
 */
package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

/**
 * Return handler for enter pin
 */
final class EnterPinResultHandler extends Handler {
    final modalActivationEnterPin owner;

    EnterPinResultHandler(modalActivationEnterPin pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void handleMessage(Message iMessage) {
        // Read from the "error" bundle key; a missing key reads as 0 and takes the success path.
        int returnCode = iMessage.getData().getInt("error");

        if (returnCode == 0) {
            modalActivationEnterPin.startMainActivity(this.owner);
        } else if (returnCode == 5) {
            UiFunctions.showMajorVersionError(this.owner, true);
        } else {
            // activation failed
            UiFunctions.setLogoCount(returnCode);
            this.owner.finish();
        }
    }
}
