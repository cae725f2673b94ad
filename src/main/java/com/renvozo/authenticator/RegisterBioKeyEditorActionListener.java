package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class RegisterBioKeyEditorActionListener implements TextView.OnEditorActionListener {
    final viewRegisterBioKey activity;

    RegisterBioKeyEditorActionListener(viewRegisterBioKey registerBioKey) {
        activity = registerBioKey;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The keyboard's Done action takes the same path as tapping the button. Other actions
        // return false, so their default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.actionButton.performClick();
            return true;
        }
        else {
            return false;
        }
    }
}
