package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text changed watcher: validate the new PIN and enable the OK button when the confirmation is valid
 */
final class DefinePinTextWatcher implements TextWatcher {

    final modalActivationDefinePin owner;
    DefinePinTextWatcher(modalActivationDefinePin pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void afterTextChanged(final Editable iText) {
        // The new PIN is revalidated on each edit, before the confirmation flag is read.
        this.owner.validateNewPin();

        // if confirm is valid, enable the OK button
        if (this.owner.confirmPinValid) {
            // The button is enabled once the confirmation is valid, and this watcher never
            // disables it.
            this.owner.actionButton.setEnabled(true);
            this.owner.actionButton.setBackgroundResource(R.drawable._green_button_style);
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence iText, final int iStart, final int iCount, final int iAfter) {
    }

    @Override
    public final void onTextChanged(final CharSequence iText, final int iStart, final int iCount, final int iAfter) {
    }
}
