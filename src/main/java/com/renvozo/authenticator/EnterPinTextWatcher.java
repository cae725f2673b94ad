/*
 * Text watcher for the PIN entry field that enables the owner's OK button and gives it the green
 * style after any edit.
 */
package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text changed watcher: enable OK button on any text input
 */
final class EnterPinTextWatcher implements TextWatcher {
    final modalActivationEnterPin owner;

    EnterPinTextWatcher(modalActivationEnterPin pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void afterTextChanged(final Editable iText) {
        // Any edit enables the button, including one that clears the field; this watcher never
        // disables it.
        this.owner.actionButton.setEnabled(true);
        this.owner.actionButton.setBackgroundResource(R.drawable._green_button_style);
    }

    @Override
    public final void beforeTextChanged(final CharSequence iText, final int iStart, final int iCount, final int iAfter) {
    }

    @Override
    public final void onTextChanged(final CharSequence iText, final int iStart, final int iCount, final int iAfter) {
    }
}
