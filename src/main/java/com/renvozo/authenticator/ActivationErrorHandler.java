/*
 * Handles the result message of the activation step. Code 0 opens the main screen and 5 shows the
 * major version error. Any other code is passed to setLogoCount, and then the screen finishes.
 */
package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for the activation result of modalActivation
 */
final class ActivationErrorHandler extends Handler {

    final modalActivation owner;

    ActivationErrorHandler(modalActivation pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void handleMessage(Message iMessage) {
        // The code comes from the "error" key of the message bundle; a missing key reads as 0,
        // which is the success path.
        int returnCode = iMessage.getData().getInt("error");

        // activation returned
        if (returnCode == 0) {
            modalActivation.startMainActivity(this.owner);
        } else if (returnCode == 5) {
            UiFunctions.showMajorVersionError(this.owner, true);
        } else {
            // activation failed
            UiFunctions.setLogoCount(returnCode);
            this.owner.finish();
        }
    }
}
