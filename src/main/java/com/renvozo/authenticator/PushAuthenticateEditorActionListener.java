/*
 * On the keyboard's Done action, records pinChoice 1, sets push acceptance true and submits the
 * PIN through the owner.
 */
package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class PushAuthenticateEditorActionListener implements
        TextView.OnEditorActionListener {

    final modalPushAuthenticate owner;

    PushAuthenticateEditorActionListener(
            modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(final TextView v,
            final int actionId, final KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.owner.pinChoice = 1;
            IwLibFunctions.setAcceptPush(true);
            this.owner.submitPin();
        }
        // Returning false leaves the action unconsumed, so default Done handling still runs after
        // submitPin.
        return false;
    }

}
