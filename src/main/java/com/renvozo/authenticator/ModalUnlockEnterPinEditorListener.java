/*
 * Submits the PIN when the keyboard's Done action fires and leaves other actions to the framework.
 */
package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ModalUnlockEnterPinEditorListener implements
        TextView.OnEditorActionListener {

    final modalUnlockEnterPin owner;

    ModalUnlockEnterPinEditorListener(modalUnlockEnterPin owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId,
            final KeyEvent event) {

        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.owner.submitPin();
            // Returning true consumes Done so the default handling does not also run; any other
            // action returns false and falls through.
            handled = true;
        }

        return handled;
    }
}
