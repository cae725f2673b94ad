/*
 * Works with DefinePinFirstTextWatcher. Editing the confirm field sets pinConfirmed, and the
 * button is enabled once the PIN field has also been edited.
 */
package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

final class DefinePinSecondTextWatcher implements TextWatcher {
    final viewAddServiceDefinePin definePin;

    DefinePinSecondTextWatcher(final viewAddServiceDefinePin activity) {
        super();
        this.definePin = activity;
    }

    public final void afterTextChanged(final Editable s) {
        // pinConfirmed is marked first, so the check below sees it.
        this.definePin.pinConfirmed = true;
        // Example: if the PIN field was filled first, this first confirm edit enables the button.
        // The flags are never set back to false here, so emptying either field leaves the button
        // enabled.
        if (this.definePin.pinSet) {
            this.definePin.confirmButton.setEnabled(true);
            this.definePin.confirmButton.setBackgroundResource(R.drawable._green_button_style);
        }
    }

    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    public final void onTextChanged(final CharSequence s, final int i, final int d, final int i1) {
    }
}
