package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Private watcher for the PIN field.
 * Enables the submit button as soon as the PIN field changes.
 *
 */
final class UpgradePinTextWatcher implements TextWatcher {
    /**
     * Reference to the {@code viewUpgradePin} object.
     */
    final viewUpgradePin upgradePin;

    /**
     * Creates a new {@code UpgradePinTextWatcher} object.
     */
    UpgradePinTextWatcher(viewUpgradePin activity) {
        upgradePin = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Enabled on any change, even clearing the field; never disabled here.
        upgradePin.actionButton.setEnabled(true);
        upgradePin.actionButton.setBackgroundResource(R.drawable._green_button_style);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
