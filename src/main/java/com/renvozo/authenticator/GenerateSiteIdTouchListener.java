package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class GenerateSiteIdTouchListener implements View.OnTouchListener {

    final viewGenerateSiteId context;

    GenerateSiteIdTouchListener(viewGenerateSiteId viewGenerateSiteId){
        context = viewGenerateSiteId;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        UiFunctions.hideKeyboardIfFocused(context);
        // Hides the keyboard on any touch on this view and consumes the event.
        return true;
    }
}
