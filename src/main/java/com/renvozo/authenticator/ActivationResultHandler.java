package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Handler for the activation result: continue with the PIN step depending on the PIN mode
 */
final class ActivationResultHandler extends Handler {

    final modalActivation owner;

    ActivationResultHandler(modalActivation pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void handleMessage(Message iMessage) {
        // A missing error key reads as 0 and counts as success.
        int returnCode = iMessage.getData().getInt("error");

        // activation returned
        if (returnCode == 0) {
            long pinModeValue = IwLibFunctions.getPinMode();

            // Mode 0 skips the PIN screens: the stored PIN is reset and action dialog 10 reports
            // to errorHandler.
            if (pinModeValue == 0) {
                IwLibFunctions.setPin("");
                UiFunctions.hideKeyboardIfFocused(this.owner);
                UiFunctions.showActionDialog(this.owner, 10, this.owner.errorHandler);
            } else {
                // PIN mode 1 enters the PIN, any other mode defines it
                Intent returnAction;
                if (pinModeValue == 1) {
                    returnAction = new Intent(this.owner, modalActivationEnterPin.class);
                } else {
                    returnAction = new Intent(this.owner, modalActivationDefinePin.class);
                }
                // This activity is not finished here, so the PIN screen opens above it.
                this.owner.startActivity(returnAction);
            }
        } else {
            // activation failed, show the error
            UiFunctions.showErrorCode(this.owner, returnCode ,null);
        }
    }
}
