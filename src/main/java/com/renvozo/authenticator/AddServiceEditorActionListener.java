/*
 * Turns the keyboard action key in the add-service field into a tap on actionButton, so keyboard
 * and button submissions follow one click path.
 */
package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class AddServiceEditorActionListener implements TextView.OnEditorActionListener {

    final viewAddService addService;

    AddServiceEditorActionListener(final viewAddService activity) {
        super();
        this.addService = activity;
    }

    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Done and Next both submit as a button tap would.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            this.addService.actionButton.performClick();
        }
        // False is returned even after performClick, so the IME may still run its default action
        // for the key.
        return false;
    }
}
