package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Defines an editor action on the PIN field.
 * Submits the PIN when user presses the Done button with the virtual keyboard.
 *
 */
final class SynchronizeEnterPinEditorActionListener implements TextView.OnEditorActionListener {
    /**
     * Reference to the {@code viewSynchronizeEnterPin} object.
     */
    final viewSynchronizeEnterPin enterPin;

    /**
     * Creates a new {@code SynchronizeEnterPinEditorActionListener} object.
     */
    SynchronizeEnterPinEditorActionListener(viewSynchronizeEnterPin activity) {
        enterPin = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean ret = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Done reuses the button's click handling instead of submitting directly. Other
            // actions return false.
            enterPin.actionButton.performClick();
            ret = true;
        }
        
        return ret;
    }

}
