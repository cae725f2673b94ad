package com.renvozo.authenticator;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class AddServiceEnterPinResultHandler extends Handler {
    final viewAddServiceEnterPin enterPin;

    AddServiceEnterPinResultHandler(final viewAddServiceEnterPin activity) {
        super();
        this.enterPin = activity;
    }

    public final void handleMessage(final Message msg) {
        // A message with no "error" key reads as 0 and counts as success.
        final int err = msg.getData().getInt("error");
        UiFunctions.logDebug("viewAddServiceEnterPin err is " + err);

        if (err == 0L) {
            UiFunctions.showSyncOk(this.enterPin);
        } else if (err == 9L) {
            UiFunctions.showNoDeviceError(this.enterPin);
        } else if (err == 5L) {
            UiFunctions.showMajorVersionError(this.enterPin, false);
        } else if (err == 7L) {
            UiFunctions.showBlockedError(this.enterPin);
        } else {
            // Any code other than 0, 5, 7 and 9 clears the PIN input.
            this.enterPin.pinInput.setText("");

            // Code 2 leaves this screen once the dialog is answered. The code is not retried.
            if (err == 2L) {
                // redirect the user to the addService activity once the dialog is dismissed
                final DialogInterface.OnClickListener errorListener = new EnterPinRedirectListener(this);
                UiFunctions.showErrorCode(this.enterPin, err, errorListener);
            } else {
                // An empty serviceCode stops the retry. Otherwise the code is stored and the
                // keyboard hidden before action dialog 4 starts on startHandler.
                if (!IwLibFunctions.isNonEmpty(this.enterPin.serviceCode)) {
                    // the code is empty, report it
                    UiFunctions.showNeutralDialog(this.enterPin, this.enterPin.getString(R.string.err_codeempty), null);
                } else {
                    // store the retrieved code
                    IwLibFunctions.setPendingCode(this.enterPin.serviceCode);
                    UiFunctions.hideKeyboardIfFocused(this.enterPin);
                    UiFunctions.showActionDialog(this.enterPin, 4, this.enterPin.startHandler);
                }

                // This line is reached on both branches above.
                UiFunctions.showErrorCode(this.enterPin, err, null);
            }
        }
    }
}
