package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class OtpEnterPinEditorActionListener implements TextView.OnEditorActionListener {

    final viewOtpEnterPin context;

    OtpEnterPinEditorActionListener(viewOtpEnterPin viewOtpEnterPin){
        context = viewOtpEnterPin;
    }
   
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only Done is handled: it clicks the action button and returns true to consume the event.
        // Other actions pass through.
        boolean handled = false;
        if(actionId == EditorInfo.IME_ACTION_DONE)
        {
            context.actionButton.performClick();
            handled = true;
        }
        return handled;
    }
}
