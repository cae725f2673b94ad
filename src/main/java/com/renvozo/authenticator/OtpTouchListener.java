package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class OtpTouchListener implements View.OnTouchListener {

    final viewOtp context;

    OtpTouchListener(viewOtp viewOtp){
        context = viewOtp;
    }
   
    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // Hides the keyboard on any touch and consumes the event.
        UiFunctions.hideKeyboardIfFocused(context);
        return true;
    }
}
