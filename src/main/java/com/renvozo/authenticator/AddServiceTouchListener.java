/*
 * Hides the keyboard through UiFunctions.hideKeyboardIfFocused whenever the view it listens on is
 * touched.
 */
package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class AddServiceTouchListener implements View.OnTouchListener {
    final viewAddService addService;

    AddServiceTouchListener(final viewAddService activity) {
        super();
        this.addService = activity;
    }

    public final boolean onTouch(final View view, final MotionEvent event) {
        UiFunctions.hideKeyboardIfFocused(this.addService);
        // True consumes the event, so no further touch handling runs for it.
        return true;
    }
}
