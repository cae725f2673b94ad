package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class RegisterBioKeyTouchListener implements View.OnTouchListener {
    final viewRegisterBioKey activity;

    RegisterBioKeyTouchListener(viewRegisterBioKey registerBioKey) {
        activity = registerBioKey;
    }

    /**
     * Returning true consumes the touch, so the view gets no further handling of it.
     */
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        UiFunctions.hideKeyboardIfFocused(activity);
        return true;
    }
}
