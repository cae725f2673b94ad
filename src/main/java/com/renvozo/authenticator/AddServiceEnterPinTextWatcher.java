/*
 * Enables the confirm button of the PIN-entry screen and gives it the green style after any change
 * to the watched text.
 */
package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

final class AddServiceEnterPinTextWatcher implements TextWatcher {
    final viewAddServiceEnterPin enterPin;

    AddServiceEnterPinTextWatcher(final viewAddServiceEnterPin activity) {
        super();
        this.enterPin = activity;
    }

    public final void afterTextChanged(final Editable s) {
        // Nothing here disables the button, so even an edit back to empty leaves it enabled.
        // EnterPinSubmitClickListener checks the PIN length on submit.
        this.enterPin.confirmButton.setEnabled(true);
        this.enterPin.confirmButton.setBackgroundResource(R.drawable._green_button_style);
    }

    /**
     * This and onTextChanged are required by TextWatcher and do nothing.
     */
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    public final void onTextChanged(final CharSequence s, final int i, final int d, final int i1) {
    }
}
