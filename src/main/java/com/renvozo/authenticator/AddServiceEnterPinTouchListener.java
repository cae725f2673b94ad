/*
 * Calls UiFunctions.hideKeyboardIfFocused for the PIN-entry screen on every touch of the view it
 * listens on.
 */
package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class AddServiceEnterPinTouchListener implements View.OnTouchListener {
    final viewAddServiceEnterPin enterPin;

    AddServiceEnterPinTouchListener(final viewAddServiceEnterPin activity) {
        super();
        this.enterPin = activity;
    }

    public final boolean onTouch(final View view, final MotionEvent event) {
        UiFunctions.hideKeyboardIfFocused(this.enterPin);
        // Returning true marks the touch as consumed, so the view processes it no further.
        return true;
    }

}
