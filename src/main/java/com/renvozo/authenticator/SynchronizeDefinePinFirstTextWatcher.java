package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Private watcher for the first field containing the PIN.
 * Checks the PIN and enables the button once the PIN is confirmed.
 *
 * @see viewSynchronizeDefinePin
 */
final class SynchronizeDefinePinFirstTextWatcher implements TextWatcher {

    /**
     * Reference to the viewSynchronizeDefinePin
     */
    final viewSynchronizeDefinePin definePin;

    /**
     * Creates a new {@code SynchronizeDefinePinFirstTextWatcher} object.
     */
    SynchronizeDefinePinFirstTextWatcher(viewSynchronizeDefinePin activity) {
        definePin = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Every edit marks the first field as filled.
        definePin.pinSaved = true;

        // The button is only ever enabled here, never disabled. Once enabled it stays so even if a
        // later edit clears pinConfirmed.
        if (definePin.pinConfirmed) {
            definePin.actionButton.setEnabled(true);
            definePin.actionButton.setBackgroundResource(R.drawable._green_button_style);
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
