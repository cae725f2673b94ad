/*
 * Submit-button click handler that hands the entered activation code to the owning modalActivation
 * screen.
 */
package com.renvozo.authenticator;

import android.view.View;

/**
 * Submit activation code field entry for activation process
 */
final class ActivateClickListener implements View.OnClickListener {
    final modalActivation owner;

    ActivateClickListener(modalActivation pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void onClick(final View iView) {
        // Hides the keyboard first, so it is out of the way before submitCode runs.
        UiFunctions.hideKeyboardSafely(this.owner);
        this.owner.submitCode();
    }
}
