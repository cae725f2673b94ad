/*
 * Lets the keyboard's Done or Next key on the activation code field act like a tap on the owner's
 * submit button.
 */
package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Handling when Done or Next is pressed rather than clicking submit button
 */
final class ActivationEditorActionListener implements TextView.OnEditorActionListener {
    final modalActivation owner;

    ActivationEditorActionListener(modalActivation pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final boolean onEditorAction(final TextView iView, final int iAction, final KeyEvent iEvent) {
        if (iAction == EditorInfo.IME_ACTION_DONE || iAction == EditorInfo.IME_ACTION_NEXT) {
            // performClick runs whatever click listener the button has, so the keyboard and a tap
            // share one path.
            this.owner.actionButton.performClick();
        }

        // Returning false leaves the event unconsumed, so the default editor action still runs as
        // well.
        return false;
    }
}
