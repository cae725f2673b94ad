/*
 * Keyboard action handler for the PIN definition screen: Next moves focus to the confirmation
 * field, and Done submits the PIN.
 */
package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Handling for when softkey done is pressed rather than clicking
 */
final class DefinePinEditorActionListener implements TextView.OnEditorActionListener {
    final modalActivationDefinePin owner;
    DefinePinEditorActionListener(modalActivationDefinePin pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final boolean onEditorAction(final TextView iView, final int iAction, final KeyEvent iEvent) {
        // handle Next and Done buttons on keyboard
        boolean handled = false;
        if (iAction == EditorInfo.IME_ACTION_NEXT) {
            UiFunctions.logDebug("next");
            // Focus is moved by hand, so Next always lands on the confirmation field.
            this.owner.confirmPinInput.requestFocus();
            handled = true;
        } else if (iAction == EditorInfo.IME_ACTION_DONE) {
            UiFunctions.logDebug("done");
            this.owner.submitPin();
            handled = true;
        }
        // Returning true consumes Next and Done, so the default handling does not also run; any
        // other action returns false.
        return handled;
    }
}
