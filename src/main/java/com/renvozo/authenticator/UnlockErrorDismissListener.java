/*
 * Finishes the unlock-reset screen, reached through the handler's unlockPin field, when any button
 * of the error dialog it is attached to is pressed.
 */
package com.renvozo.authenticator;

import android.content.DialogInterface;

final class UnlockErrorDismissListener implements DialogInterface.OnClickListener {
    final UnlockResetPinHandler unlockResetPinHandler;

    UnlockErrorDismissListener(final UnlockResetPinHandler handler) {
        super();
        this.unlockResetPinHandler = handler;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        this.unlockResetPinHandler.unlockPin.finish();
    }
}
