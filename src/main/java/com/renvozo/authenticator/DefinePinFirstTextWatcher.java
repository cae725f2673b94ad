/*
 * Works with DefinePinSecondTextWatcher. Each marks its own field as edited, and whichever edit
 * completes the pair enables the green confirm button.
 */
package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

final class DefinePinFirstTextWatcher implements TextWatcher {
    final viewAddServiceDefinePin definePin;

    DefinePinFirstTextWatcher(final viewAddServiceDefinePin activity) {
        super();
        this.definePin = activity;
    }

    public final void afterTextChanged(final Editable s) {
        // pinSet is marked first, so the check below sees it.
        this.definePin.pinSet = true;
        // Example: if the confirm field was edited earlier, this first edit of the PIN field
        // enables the button. The flags are only ever set to true here, so clearing the field
        // later leaves the button enabled.
        if (this.definePin.pinConfirmed) {
            this.definePin.confirmButton.setEnabled(true);
            this.definePin.confirmButton.setBackgroundResource(R.drawable._green_button_style);
        }
    }

    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    public final void onTextChanged(final CharSequence s, final int i, final int d, final int i1) {
    }
}
