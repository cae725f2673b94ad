package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

final class ModalUnlockResetPinChangeWatcher implements TextWatcher {

    final modalUnlockResetPin owner;

    ModalUnlockResetPinChangeWatcher(modalUnlockResetPin owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(final Editable s) {

        // Validation runs before pinValid is read, so the check below sees its outcome.
        this.owner.validatePinChange();

        // The button is only ever enabled here. A false pinValid leaves its current state
        // unchanged.
        if (this.owner.pinValid) {
            this.owner.actionButton.setEnabled(true);
            this.owner.actionButton
                    .setBackgroundResource(R.drawable._green_button_style);
        }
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
