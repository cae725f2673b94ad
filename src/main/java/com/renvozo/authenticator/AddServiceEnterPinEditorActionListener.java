package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class AddServiceEnterPinEditorActionListener implements TextView.OnEditorActionListener {
    final viewAddServiceEnterPin enterPin;

    AddServiceEnterPinEditorActionListener(final viewAddServiceEnterPin activity) {
        super();
        this.enterPin = activity;
    }

    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Only Done submits, and it goes through the same click path as the button.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.enterPin.confirmButton.performClick();
        }
        // Returning false keeps the default editor handling.
        return false;
    }

}
