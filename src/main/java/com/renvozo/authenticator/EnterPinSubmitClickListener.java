package com.renvozo.authenticator;

import android.view.View;

final class EnterPinSubmitClickListener implements View.OnClickListener {
    final viewAddServiceEnterPin enterPin;

    EnterPinSubmitClickListener(final viewAddServiceEnterPin activity) {
        super();
        this.enterPin = activity;
    }

    public final void onClick(final View view) {
        UiFunctions.hideKeyboardSafely(this.enterPin);
        // This is set before the check, so it stays set even when the PIN is empty.
        UiFunctions.dialogInProgress.set(true);

        final String pin = this.enterPin.pinInput.getText().toString();
        // check if pin is non empty
        if (!IwLibFunctions.isValidPinLength(pin)) {
            UiFunctions.showNeutralDialog(this.enterPin, this.enterPin.getString(R.string.err_pinempty), null);
        } else {
            // store pin for next action
            IwLibFunctions.setPin(pin);
            // The PIN is stored before action dialog 40 starts. Its result goes to finalizeHandler.
            UiFunctions.showActionDialog(this.enterPin, 40, this.enterPin.finalizeHandler);
        }
    }

}
