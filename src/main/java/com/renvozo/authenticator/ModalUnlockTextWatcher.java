/*
 * Enables the owner's continue button and styles it green after any change to the watched text,
 * with no check of the new content.
 */
package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

final class ModalUnlockTextWatcher implements TextWatcher {

    final modalUnlock owner;

    ModalUnlockTextWatcher(modalUnlock owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(final Editable s) {

        // Even an edit that leaves the field empty enables the button; nothing here disables it
        // again.
        this.owner.continueButton.setEnabled(true);
        this.owner.continueButton
                .setBackgroundResource(R.drawable._green_button_style);
    }

    @Override
    public final void beforeTextChanged(final CharSequence s,
            final int start, final int count, final int after) {

        // Do nothing
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start,
            final int before, final int count) {

        // Do nothing
    }

}
