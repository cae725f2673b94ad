package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

final class ModalUnlockResetPinConfirmWatcher implements
        TextWatcher {

    final modalUnlockResetPin owner;

    ModalUnlockResetPinConfirmWatcher(
            modalUnlockResetPin owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(final Editable s) {

        // Validation runs before pinConfirmValid is read below.
        this.owner.validatePinConfirm();

        // This only enables the button. When pinConfirmValid is false, the button keeps whatever
        // state it already had.
        if (this.owner.pinConfirmValid) {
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
