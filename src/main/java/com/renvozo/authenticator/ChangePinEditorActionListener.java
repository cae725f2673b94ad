package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ChangePinEditorActionListener implements TextView.OnEditorActionListener {

    final viewChangePin context;

    ChangePinEditorActionListener(viewChangePin viewChangePin){
        context = viewChangePin;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the keyboard takes the same path as tapping the action button.
        if(actionId == EditorInfo.IME_ACTION_DONE)
            context.findViewById(R.id.action).performClick();

        // Returns false even after clicking, so the event is not consumed.
        return false;
    }
}
