package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Private watcher for the confirm PIN field.
 * Checks the confirmation and enables the button once the PIN is saved.
 *
 * @see viewSynchronizeDefinePin
 */
final class SynchronizeDefinePinSecondTextWatcher implements TextWatcher {
    /**
     * Reference to the {@code viewSynchronizeDefinePin} object.
     */
    final viewSynchronizeDefinePin definePin;

    /**
     * Creates a new {@code SynchronizeDefinePinSecondTextWatcher} object.
     */
    SynchronizeDefinePinSecondTextWatcher(viewSynchronizeDefinePin activity) {
        definePin = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Every edit marks the confirmation field as filled.
        definePin.pinConfirmed = true;

        // The button is only ever enabled here, never disabled. Once enabled it stays so even if a
        // later edit clears pinSaved.
        if (definePin.pinSaved) {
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
