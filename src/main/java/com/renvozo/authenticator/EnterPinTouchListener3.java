package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class EnterPinTouchListener3 implements View.OnTouchListener {

    final viewOtpEnterPin context;

    EnterPinTouchListener3(viewOtpEnterPin viewOtpEnterPin){
        context = viewOtpEnterPin;
    }
   
    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // Hides the keyboard on any touch and consumes the event.
        UiFunctions.hideKeyboardIfFocused(context);
        return true;
    }
}
