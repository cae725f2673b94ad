/*
 * Click handler for the reset-PIN screen that hides the keyboard and then calls the owner's
 * submitPin.
 */
package com.renvozo.authenticator;

import android.view.View;

final class ModalUnlockResetPinClickListener implements
        View.OnClickListener {

    final modalUnlockResetPin owner;

    ModalUnlockResetPinClickListener(modalUnlockResetPin owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {

        UiFunctions.hideKeyboardSafely(this.owner);
        this.owner.submitPin();
    }

}
