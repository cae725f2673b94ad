/*
 * Lets the keyboard's Done key on the PIN entry screen act like a tap on the view whose id is
 * action.
 */
package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Handling when Done is pressed rather than clicking the action button
 */
final class EnterPinEditorActionListener implements TextView.OnEditorActionListener {
    final modalActivationEnterPin owner;

    EnterPinEditorActionListener(modalActivationEnterPin pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final boolean onEditorAction(final TextView iView, final int iAction, final KeyEvent iEvent) {
        if (iAction == EditorInfo.IME_ACTION_DONE) {
            this.owner.findViewById(R.id.action).performClick();
        }

        // Returns false even after the click, so the event is not consumed and the default Done
        // handling still runs.
        return false;
    }
}
