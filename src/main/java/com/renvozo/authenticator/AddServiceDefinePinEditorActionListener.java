/*
 * Reacts to the soft-keyboard action key on the PIN-definition screen, using the screen's confirm
 * field and its validatePin method; it keeps no state of its own.
 */
package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class AddServiceDefinePinEditorActionListener implements TextView.OnEditorActionListener {
    final viewAddServiceDefinePin definePin;

    AddServiceDefinePinEditorActionListener(final viewAddServiceDefinePin activity) {
        super();
        this.definePin = activity;
    }

    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean actionHandled = false;
        // Next moves focus to the confirm field, and Done validates.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            this.definePin.pinConfirmInput.requestFocus();
            actionHandled = true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.definePin.validatePin();
            actionHandled = true;
        }
        // True consumes Next and Done so the IME's default handling is skipped. Any other action
        // returns false, and the system handles it as usual.
        return actionHandled;
    }

}
