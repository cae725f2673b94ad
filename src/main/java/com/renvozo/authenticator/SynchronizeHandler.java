package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Handles the synchronization result: opens the PIN screen matching the PIN mode
 * or the services, and displays an error dialog otherwise.
 *
 * @see viewSynchronize
 */
final class SynchronizeHandler extends Handler {
    /**
     * Reference to the {@code viewSynchronize} object.
     */
    final viewSynchronize synchronize;

    /**
     * Creates a new {@code SynchronizeHandler} object.
     */
    SynchronizeHandler(viewSynchronize _synchronize) {
        synchronize = _synchronize;
    }

    @Override
    public final void handleMessage(Message msg) {
        Intent intent = null;
        // A message without "error" reads as 0 and is treated as success.
        int error = msg.getData().getInt("error");

        if (error == 0) {

            long pinMode = IwLibFunctions.getPinMode();
            // Modes 0 and 8 open the services with no PIN. Modes 1 and 9 open
            // viewSynchronizeEnterPin; every other mode opens viewSynchronizeDefinePin.
            if ((pinMode != 0L) && (pinMode != 8L)) {
                if ((pinMode != 1L) && (pinMode != 9L)) {
                    intent = new Intent(synchronize, viewSynchronizeDefinePin.class);
                } else {
                    intent = new Intent(synchronize, viewSynchronizeEnterPin.class);
                }
            } else {
                // Opens the services without a PIN
                IwLibFunctions.setPin("");
                // intent stays null on this path, so this screen is not finished below.
                UiFunctions.dialogInProgress.set(true);
                synchronize.syncWithServer();
            }

            // Starts the intent
            if (intent != null) {
                synchronize.startActivity(intent);
                synchronize.finish();
            }
        } else if (error == 9) {
            UiFunctions.showNoDeviceError(synchronize.self);
        } else if (error == 5) {
            UiFunctions.showMajorVersionError(synchronize.self, false);
        } else if (error == 7) {
            UiFunctions.showBlockedError(synchronize.self);
        } else if (error == 1) {
            UiFunctions.showErrorDialog(synchronize.self);
        } else {
            // Codes not listed above get the generic error-code dialog.
            UiFunctions.showErrorCode(synchronize.self, error, null);
        }
    }

}
