package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Private watcher for the PIN field.
 * Enables the submit button as soon as the PIN field changes.
 *
 * @see viewSynchronizeEnterPin
 */
final class SynchronizeEnterPinTextWatcher implements TextWatcher {
    /**
     * Reference to the {@code viewSynchronizeEnterPin} object.
     */
    final viewSynchronizeEnterPin enterPin;

    /**
     * Creates a new {@code SynchronizeEnterPinTextWatcher} object.
     */
    SynchronizeEnterPinTextWatcher(viewSynchronizeEnterPin activity) {
        enterPin = activity;
    }

    /**
     * Enabled on any change, even clearing the field. EnterPinClickListener rejects an empty PIN.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        // Enables the button
        enterPin.actionButton.setEnabled(true);
        // Shows the button as active
        enterPin.actionButton.setBackgroundResource(R.drawable._green_button_style);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
