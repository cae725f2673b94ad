package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text changed watcher: validate the confirmation PIN and enable the OK button when the new PIN is valid
 */
final class DefinePinConfirmTextWatcher implements TextWatcher {

    final modalActivationDefinePin owner;
    DefinePinConfirmTextWatcher(modalActivationDefinePin pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void afterTextChanged(final Editable iText) {
        // The confirmation is revalidated on each edit, before the new-PIN flag is read.
        this.owner.validateConfirmPin();

        // if new PIN is valid, enable the OK button
        if (this.owner.newPinValid) {
            // The button is enabled once the new PIN is valid, and it is never disabled here.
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
