/*
 * Editor action listener that hides the keyboard of whichever field fired an action.
 */
package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Hide the keyboard on any editor action
 */
final class HideKeyboardEditorListener implements TextView.OnEditorActionListener {

    @Override
    public final boolean onEditorAction(final TextView iView, final int iAction, final KeyEvent iEvent) {
        UiFunctions.logDebug("iwUiFunctions - Hiding keyboard after keyboard done pressed");
        UiFunctions.hideKeyboard(iView);
        // Consumes every action, so default handling such as moving focus to the next field never
        // runs.
        return true;
    }
}
