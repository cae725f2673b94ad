/*
 * Calls UiFunctions.hideKeyboardIfFocused for the PIN-definition screen on every touch of the view
 * it is set on.
 */
package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class AddServiceDefinePinTouchListener implements View.OnTouchListener {
    final viewAddServiceDefinePin definePin;

    AddServiceDefinePinTouchListener(final viewAddServiceDefinePin activity) {
        super();
        this.definePin = activity;
    }

    public final boolean onTouch(final View view, final MotionEvent event) {
        UiFunctions.hideKeyboardIfFocused(this.definePin);
        // Returning true consumes the touch, so the view's own touch handling does not run.
        return true;
    }

}
