package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

// Defines a touch listener to catch click outside keyboard
final class SynchronizeDefinePinTouchListener implements View.OnTouchListener {

    final viewSynchronizeDefinePin definePin;

    SynchronizeDefinePinTouchListener(viewSynchronizeDefinePin activity) {
        definePin = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        UiFunctions.hideKeyboardIfFocused(definePin);
        // Returning true consumes the touch, so the touched view gets no further handling.
        return true;
    }
}
