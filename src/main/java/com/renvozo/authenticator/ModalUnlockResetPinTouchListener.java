/*
 * Touch handler for the reset-PIN screen that calls hideKeyboardIfFocused and returns true, so
 * each touch on the attached view is consumed.
 */
package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class ModalUnlockResetPinTouchListener implements
        View.OnTouchListener {

    final modalUnlockResetPin owner;

    ModalUnlockResetPinTouchListener(modalUnlockResetPin owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {

        UiFunctions.hideKeyboardIfFocused(this.owner);
        return true;
    }

}
