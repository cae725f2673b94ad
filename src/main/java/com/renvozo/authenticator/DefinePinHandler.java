package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

/**
 * This handler displays a success or error dialog
 * after synchronizing with the new PIN.
 *
 */
final class DefinePinHandler extends Handler {

    /**
     * Reference to the {@code viewSynchronizeDefinePin}.
     */
    final viewSynchronizeDefinePin definePin;

    // Creates a new {@code DefinePinHandler} object.
    DefinePinHandler(viewSynchronizeDefinePin activity) {
        definePin = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        int error = msg.getData().getInt("error");

        if (error == 0) {
            UiFunctions.showSyncOk(definePin.self);
        } else if (error == 9) {
            UiFunctions.showNoDeviceError(definePin.self);
        } else if (error == 5) {
            UiFunctions.showMajorVersionError(definePin.self, false);
        } else if (error == 190) {
            // Code 190 restarts the sync without clearing the field or showing a dialog.
            definePin.confirmSync();
        } else {
            // Reset PIN
            definePin.pinField.setText("");
            // Every remaining code clears both the field and the stored PIN, so a retry starts
            // empty.
            definePin.pin = "";

            // A blocked access skips the restart and the code dialog.
            if (error == 7) {
                UiFunctions.showBlockedError(definePin.self);
            } else {
                // Sync error
                // Reset Pin
                definePin.confirmSync();
                UiFunctions.showErrorCode(definePin.self, error, null);
            }
        }
    }
}
