/*
 * This is the new-PIN watcher of three. Editing the new PIN sets newPinValid, and the change
 * button is enabled once the old-PIN and confirm watchers have set their flags too.
 */
package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

final class ChangePinSecondTextWatcher implements TextWatcher {
    final viewChangePin changePin;

    ChangePinSecondTextWatcher(final viewChangePin activity) {
        super();
        this.changePin = activity;
    }

    public final void afterTextChanged(final Editable s) {
        // newPinValid is marked first, so the flags below reflect this edit.
        this.changePin.newPinValid = true;
        // Example: the new PIN is typed after the old and confirm fields were filled, so every
        // flag is true and the button turns green. No flag is reset here, so clearing a field
        // leaves the button enabled.
        if (this.changePin.confirmPinValid && this.changePin.oldPinValid) {
            this.changePin.changeButton.setEnabled(true);
            this.changePin.changeButton.setBackgroundResource(R.drawable._green_button_style);
        }
    }

    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    public final void onTextChanged(final CharSequence s, final int i, final int d, final int i1) {
    }
}
