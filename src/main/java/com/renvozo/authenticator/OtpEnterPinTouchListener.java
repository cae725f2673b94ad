package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class OtpEnterPinTouchListener implements View.OnTouchListener {

    final viewOtpEnterPin context;

    OtpEnterPinTouchListener(viewOtpEnterPin viewOtpEnterPin){
        context = viewOtpEnterPin;
    }
   
    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // Hides the keyboard on any touch and consumes the event.
        UiFunctions.hideKeyboardIfFocused(context);
        return true;
    }
}
