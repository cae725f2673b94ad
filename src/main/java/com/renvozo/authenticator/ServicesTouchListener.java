package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class ServicesTouchListener implements View.OnTouchListener {
    final viewServices activity;

    ServicesTouchListener(viewServices servicesView) {
        activity = servicesView;
    }

    /**
     * Returning true consumes the touch after hiding the keyboard, so the view gets no further
     * handling of it.
     */
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        UiFunctions.hideKeyboardIfFocused(activity);
        return true;
    }
}
