package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

// Defines a touch listener to catch click outside keyboard
final class SynchronizeEnterPinTouchListener implements View.OnTouchListener {

    final viewSynchronizeEnterPin enterPin;

    SynchronizeEnterPinTouchListener(viewSynchronizeEnterPin activity) {
        enterPin = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch, so the touched view gets no further handling.
        UiFunctions.hideKeyboardIfFocused(enterPin);
        return true;
    }

}
