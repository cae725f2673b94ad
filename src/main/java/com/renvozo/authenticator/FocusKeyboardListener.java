package com.renvozo.authenticator;

import android.view.View;

/**
 * Focus listener to open keyboard when the activation code field gets focus
 */
final class FocusKeyboardListener implements View.OnFocusChangeListener {
    final modalActivation owner;

    FocusKeyboardListener(modalActivation pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void onFocusChange(final View iView, final boolean hasFocus) {
        // Only gaining focus opens the keyboard; losing focus leaves it untouched.
        if (hasFocus) {
            UiFunctions.showKeyboard(this.owner, this.owner.codeInput);
        }
    }
}
