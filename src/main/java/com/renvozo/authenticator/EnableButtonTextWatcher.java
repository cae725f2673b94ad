/*
 * Text watcher for the activation code field that turns on the owner's submit button as soon as
 * the text changes.
 */
package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text changed watcher: enable OK button on text input
 */
final class EnableButtonTextWatcher implements TextWatcher {

    final modalActivation owner;

    EnableButtonTextWatcher(modalActivation pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void afterTextChanged(final Editable iText) {
        // The button is enabled on any edit, even one that empties the field; nothing in this
        // watcher disables it again.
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
