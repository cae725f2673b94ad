package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

/**
 * The {@code viewSynchronize} handler.
 * Displays a sync OK dialog when synchronization is done, an error dialog otherwise.
 *
 */
final class SynchronizeErrorHandler extends Handler {
    /**
     * Reference to the {@code viewSynchronize} object.
     */
    final viewSynchronize synchronize;

    /**
     * Creates a new {@code SynchronizeErrorHandler} object.
     */
    SynchronizeErrorHandler(viewSynchronize _synchronize) {
        synchronize = _synchronize;
    }

    @Override
    public final void handleMessage(Message msg) {
        int error = msg.getData().getInt("error");
        // The keyboard is hidden before any dialog or restart.
        UiFunctions.hideKeyboardIfFocused(synchronize.self);

        if (error == 0) {
            UiFunctions.showSyncOk(synchronize.self);
        } else if (error == 9) {
            UiFunctions.showNoDeviceError(synchronize.self);
        } else if (error == 5) {
            UiFunctions.showMajorVersionError(synchronize.self, false);
        } else if (error == 190) {
            // Code 190 restarts the sync without a dialog and keeps the PIN field.
            synchronize.startSync();
        } else if (error == 7) {
            UiFunctions.showBlockedError(synchronize.self);
        } else {
            // Resets the PIN
            ((TextView) synchronize.findViewById(R.id.pin)).setText("");
            // Only codes not handled above clear the PIN field before the code dialog.
            UiFunctions.showErrorCode(synchronize.self, error, null);
        }
    }

}
