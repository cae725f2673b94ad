package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

/**
 * When user enters the wrong PIN, this handler
 * will either reset sync or display an error dialog with corresponding message.
 *
 */
final class SynchronizeEnterPinResultHandler extends Handler {

    /**
     * Reference to the {@code viewSynchronizeEnterPin}.
     */
    final viewSynchronizeEnterPin enterPin;

    /**
     * Creates a new {@code SynchronizeEnterPinResultHandler} object.
     */
    SynchronizeEnterPinResultHandler(viewSynchronizeEnterPin activity) {
        enterPin = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        int error = msg.getData().getInt("error");

        if (error == 0) {
            UiFunctions.showSyncOk(enterPin.self);
        } else if (error == 9) {
            UiFunctions.showNoDeviceError(enterPin.self);
        } else if (error == 5) {
            UiFunctions.showMajorVersionError(enterPin.self, false);
        } else if (error == 190) {
            // Code 190 restarts with action 2 without clearing the field or showing a dialog.
            viewSynchronizeEnterPin.showStartDialog(enterPin);
        } else {
            // Reset PIN
            enterPin.pinField.setText("");
            // Every remaining code clears both the field and the buffer.
            enterPin.pinBuffer = "";

            if (error == 7) {
                UiFunctions.showBlockedError(enterPin.self);
            } else if (error == 1) {
                UiFunctions.showErrorDialog(enterPin.self);
            }

            // Runs for every remaining code, including 7 and 1 after their own dialogs.
            viewSynchronizeEnterPin.showStartDialog(enterPin);
            UiFunctions.showErrorCode(enterPin.self, error, null);
        }
    }

}
