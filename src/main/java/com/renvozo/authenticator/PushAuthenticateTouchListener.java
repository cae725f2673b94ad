/*
 * Touch handler for the push screen that calls hideKeyboardIfFocused and returns true, so every
 * touch on the attached view is consumed there.
 */
package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class PushAuthenticateTouchListener implements View.OnTouchListener {

    final modalPushAuthenticate owner;

    PushAuthenticateTouchListener(modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {

        UiFunctions.hideKeyboardIfFocused(this.owner);
        return true;
    }

}
