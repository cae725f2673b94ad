package com.renvozo.authenticator;

import android.view.View;

/**
 * Submits the PIN typed on the upgrade screen.
 */
final class UpgradePinSubmitClickListener implements View.OnClickListener {
    final viewUpgradePin pin;

    UpgradePinSubmitClickListener(viewUpgradePin upgradePin) {
        pin = upgradePin;
    }

    @Override
    public final void onClick(View v) {
        UiFunctions.hideKeyboardSafely(pin);
        // The in-progress flag is set before validation, so it is also set when the empty-PIN
        // error is shown.
        UiFunctions.dialogInProgress.set(true);
        String pinString = pin.pinField.getText().toString();
        // An empty PIN is never passed to the library. The user sees an error dialog instead.
        if (false == IwLibFunctions.isValidPinLength(pinString)) {
            UiFunctions.showNeutralDialog(pin, pin.getString(R.string.err_pinempty), null);
        } else {
            IwLibFunctions.setPin(pinString);
            // The result of action 3 comes back through the screen's handler as an "error" code.
            UiFunctions.showActionDialog(pin, 3, pin.handler);
        }
    }
}
