/*
 * Shows the soft keyboard for the owner's code input whenever the watched view gains focus; losing
 * focus does nothing.
 */
package com.renvozo.authenticator;

import android.view.View;

final class ModalUnlockFocusListener implements
        View.OnFocusChangeListener {

    final modalUnlock owner;

    ModalUnlockFocusListener(modalUnlock owner) {

        this.owner = owner;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {

        if (hasFocus) {
            UiFunctions.showKeyboard(this.owner,
                    this.owner.codeInput);
        }
    }

}
