/*
 * Enables the owner's action button and gives it the green style after any edit to the watched
 * text, including one that empties the field.
 */
package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

final class ModalUnlockEnterPinTextWatcher implements
        TextWatcher {

    final modalUnlockEnterPin owner;

    ModalUnlockEnterPinTextWatcher(modalUnlockEnterPin owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(final Editable s) {

        // Nothing here disables the button again, so it stays enabled once the first edit happens.
        this.owner.actionButton.setEnabled(true);
        this.owner.actionButton
                .setBackgroundResource(R.drawable._green_button_style);
    }

    @Override
    public final void beforeTextChanged(final CharSequence s,
            final int start, final int count, final int after) {

        // Do Nothing
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start,
            final int before, final int count) {

        // Do Nothing
    }

}
