package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

/**
 * Submits the PIN if one was entered, displays the soft keyboard otherwise;
 * defines the error AlertDialog on error.
 *
 * @see viewSynchronizeEnterPin
 */
final class SynchronizeEnterPinStartHandler extends Handler {
    /**
     * Reference to the {@code viewSynchronizeEnterPin} object.
     */
    final viewSynchronizeEnterPin enterPin;

    /**
     * Creates a new {@code SynchronizeEnterPinStartHandler} object.
     */
    SynchronizeEnterPinStartHandler(viewSynchronizeEnterPin activity) {
        enterPin = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // A message without "error" reads as 0 and is treated as success.
        int error = msg.getData().getInt("error");

        if (error == 0) {
            // The PIN is given to the library before action 20.
            if (enterPin.pinBuffer != "") {
                // Sets the PIN in the library
                IwLibFunctions.setPin(enterPin.pinBuffer);

                // Submits the PIN
                viewSynchronizeEnterPin.showSyncDialog(enterPin);
            } else {
                // Displays the keyboard
                UiFunctions.showKeyboard(enterPin, null);
            }
        } else if (error == 9) {
            UiFunctions.showNoDeviceError(enterPin.self);
        } else if (error == 5) {
            UiFunctions.showMajorVersionError(enterPin.self, false);
        } else if (error == 7) {
            UiFunctions.showBlockedError(enterPin.self);
        } else {
            UiFunctions.showErrorCode(enterPin.self, error, null);
        }

    }
}
