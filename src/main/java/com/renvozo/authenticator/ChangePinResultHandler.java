package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

final class ChangePinResultHandler extends Handler {
    final viewChangePin changePin;

    ChangePinResultHandler(final viewChangePin activity) {
        super();
        this.changePin = activity;
    }

    public final void handleMessage(final Message msg) {
        final int err = msg.getData().getInt("error");
        // newPin is cleared on every result, before the branch is chosen.
        this.changePin.newPin = "";

        if (err == 0L) {
            // Success goes on to action dialog 20, whose result arrives on syncFinalizeHandler.
            // ActionThread cleared the new PIN that was set before action 2, so the sync gets it again.
            IwLibFunctions.setPin(this.changePin.newPinInput.getText().toString());
            UiFunctions.showActionDialog(this.changePin, 20, this.changePin.syncFinalizeHandler);
        } else if (err == 9L) {
            UiFunctions.showNoDeviceError(this.changePin.self);
        } else if (err == 5L) {
            UiFunctions.showMajorVersionError(this.changePin.self, false);
        } else {
            // Every failure except 9 and 5 clears all three PIN fields.
            this.changePin.oldPinInput.setText("");
            this.changePin.newPinInput.setText("");
            this.changePin.confirmPinInput.setText("");
            if (err == 7L) {
                UiFunctions.showBlockedError(this.changePin.self);
            } else {
                // show error in a neutral dialog
                UiFunctions.showErrorCode(this.changePin.self, err, null);
            }
        }
    }

}
