/*
 * Touch handler for modalUnlock that calls hideKeyboardIfFocused and returns true, consuming every
 * touch on the attached view.
 */
package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class ModalUnlockTouchListener implements View.OnTouchListener {

    final modalUnlock owner;

    ModalUnlockTouchListener(modalUnlock owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {

        UiFunctions.hideKeyboardIfFocused(this.owner);
        return true;
    }

}
