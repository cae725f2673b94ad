/*
 * Routes the keyboard's Next and Done actions on the owner's input to the continue button, so
 * either acts like tapping it.
 */
package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ModalUnlockEditorActionListener implements
        TextView.OnEditorActionListener {

    final modalUnlock owner;

    ModalUnlockEditorActionListener(modalUnlock owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(final TextView v,
            final int actionId, final KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE) {
            this.owner.continueButton.performClick();
        }
        // Returning false leaves the action unconsumed, so the framework's default handling also
        // runs.
        return false;
    }

}
