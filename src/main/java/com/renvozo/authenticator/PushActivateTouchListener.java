package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hide the keyboard when the view on modalPushActivate is touched
 */
final class PushActivateTouchListener implements View.OnTouchListener {

    final modalPushActivate owner;

    PushActivateTouchListener(modalPushActivate pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final boolean onTouch(final View iView, final MotionEvent iEvent) {
        UiFunctions.hideKeyboardIfFocused(this.owner);
        // Returning true consumes the touch, so the view's own touch handling does not run.
        return true;
    }
}
