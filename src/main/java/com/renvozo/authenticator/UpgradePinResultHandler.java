package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

/**
 * Maps the result code of the PIN upgrade to a screen or error dialog.
 */
final class UpgradePinResultHandler extends Handler {
    final viewUpgradePin pin;

    UpgradePinResultHandler(viewUpgradePin upgradePin) {
        pin = upgradePin;
    }

    @Override
    public final void handleMessage(Message msg) {
        int result = msg.getData().getInt("error");
        UiFunctions.logDebug("handler received " + result);
        // The pending setup action is reset before any branch, so it is cleared on success and
        // failure alike.
        IwLibFunctions.lastSetupAction.getAndSet(0);
        if (result == 0) {
            UiFunctions.showSyncOk(pin.self);
        } else if (result == 9) {
            UiFunctions.showNoDeviceError(pin);
        } else if (result == 2) {
            UiFunctions.showCodeError(pin);
        } else if (result == 5) {
            UiFunctions.showMajorVersionError(pin, false);
        } else {
            pin.pinField.setText("");
            if (result == 7) {
                UiFunctions.showBlockedError(pin);
            } else {
                UiFunctions.showErrorCode(pin, result, null);
            }
        }
    }
}
