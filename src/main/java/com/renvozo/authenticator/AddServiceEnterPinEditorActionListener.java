package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.widget.TextView;

final class AddServiceEnterPinEditorActionListener implements TextView.OnEditorActionListener {
    final viewAddServiceEnterPin enterPin;

    AddServiceEnterPinEditorActionListener(final viewAddServiceEnterPin activity) {
        super();
        this.enterPin = activity;
    }

    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Only 6 (IME_ACTION_DONE) submits, and it goes through the same click path as the button.
        if (actionId == 6) {
            this.enterPin.confirmButton.performClick();
        }
        // Returning false keeps the default editor handling.
        return false;
    }

}
