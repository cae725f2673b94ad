package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class GenerateSiteIdResultTouchListener implements View.OnTouchListener {

    final viewGenerateSiteIdResult context;

    GenerateSiteIdResultTouchListener(viewGenerateSiteIdResult viewGenerateSiteIdResult){
        context = viewGenerateSiteIdResult;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // Hides the keyboard on any touch on this view and consumes the event.
        UiFunctions.hideKeyboardIfFocused(context);
        return true;
    }
}
