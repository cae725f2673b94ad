package com.renvozo.authenticator;

import android.view.View;
import android.widget.TextView;

// OnClick action, hides the soft keyboard before continuing
final class EnterPinClickListener implements View.OnClickListener {

    final viewSynchronizeEnterPin enterPin;

    EnterPinClickListener(viewSynchronizeEnterPin activity) {
        enterPin = activity;
    }

    @Override
    public final void onClick(View pView) {
        UiFunctions.hideKeyboardSafely(enterPin);

        // Only R.id.action acts; other views just hide the keyboard.
        switch (pView.getId()) {
            // getAndSet lets only the first click through until dialogInProgress is set back to
            // false.
            case R.id.action:
                // Ensures this action won't run more than once
                if (!UiFunctions.dialogInProgress.getAndSet(true)) {
                    // Retrieves the pin
                    String pin = ((TextView) enterPin.findViewById(R.id.pin)).getText()
                            .toString();

                    // Checks if pin is null or empty
                    if (IwLibFunctions.isValidPinLength(pin)) {
                        // Sets the pin in the library, and keeps it for a restart after error 190
                        enterPin.pinBuffer = pin;
                        IwLibFunctions.setPin(pin);

                        // Starts the action with the PIN
                        UiFunctions.showActionDialog(enterPin, 20, enterPin.syncHandler);
                    } else {
                        UiFunctions.showNeutralDialog(enterPin.self, enterPin.getString(R.string.err_pinempty), null);
                    }
                }
                break;
        }
    }

}
