package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

// Defines an editor action on PIN fields
// Next or Done (soft keys)
final class SynchronizeDefinePinEditorActionListener implements TextView.OnEditorActionListener {

    final viewSynchronizeDefinePin definePin;

    SynchronizeDefinePinEditorActionListener(viewSynchronizeDefinePin activity) {
        definePin = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean ret = false;

        // Only Next and Done are consumed. Other actions return false and keep the default
        // keyboard behavior.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // Gives focus to the confirmation field
            definePin.confirmPinField.requestFocus();
            ret = true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            definePin.validatePin();
            ret = true;
        }

        return ret;
    }
}
