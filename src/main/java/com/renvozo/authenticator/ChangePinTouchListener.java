package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class ChangePinTouchListener implements View.OnTouchListener {

    final viewChangePin context;

    ChangePinTouchListener(viewChangePin viewChangePin){
        context = viewChangePin;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        UiFunctions.hideKeyboardIfFocused(context);
        // Hides the keyboard on any touch, and returning true consumes the event.
        return true;
    }
}
