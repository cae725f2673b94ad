package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

/**
 * This handler continues synchronization process if all is OK,
 * otherwise it displays an {@code AlertDialog} with the corresponding error message.
 *
 */
final class SynchronizeDefinePinStartHandler extends Handler {
    /**
     * Reference to the {@code viewSynchronizeDefinePin} object.
     */
    final viewSynchronizeDefinePin definePin;

    /**
     * Creates a new {@code SynchronizeDefinePinStartHandler} object.
     */
    SynchronizeDefinePinStartHandler(viewSynchronizeDefinePin activity) {
        definePin = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        int error = msg.getData().getInt("error");

        if (error == 0) {
            // A null pin would throw here. An empty pin means none was entered, so the keyboard is
            // shown instead of syncing.
            if (!definePin.pin.isEmpty()) {
                // Stores the PIN in the library
                // It will be used in the synchronization process
                IwLibFunctions.setPin(definePin.pin);

                // Starts synchronization
                definePin.startSyncWithPin();
            } else {
                // Displays the keyboard
                UiFunctions.showKeyboard(definePin, null);
            }
        } else if (error == 9) {
            UiFunctions.showNoDeviceError(definePin.self);
        } else if (error == 5) {
            UiFunctions.showMajorVersionError(definePin.self, false);
        } else if (error == 7) {
            UiFunctions.showBlockedError(definePin.self);
        } else {
            UiFunctions.showErrorCode(definePin.self, error, null);
        }
    }

}
