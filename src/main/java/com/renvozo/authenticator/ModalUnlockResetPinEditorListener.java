/*
 * Keyboard action handler for the reset-PIN screen: Next moves focus to the owner's PIN
 * confirmation field and Done submits the PIN.
 */
package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ModalUnlockResetPinEditorListener implements
        TextView.OnEditorActionListener {

    final modalUnlockResetPin owner;

    ModalUnlockResetPinEditorListener(modalUnlockResetPin owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId,
            final KeyEvent event) {

        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            this.owner.pinConfirmInput.requestFocus();
            handled = true;
        }
        else if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.owner.submitPin();
            handled = true;
        }

        // True marks Next and Done as consumed so the framework's default handling is skipped; any
        // other action returns false.
        return handled;
    }
}
