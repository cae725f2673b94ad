package com.renvozo.authenticator;

import android.view.View;

final class SynchronizeDefinePinSubmitClickListener implements View.OnClickListener {

    final viewSynchronizeDefinePin definePin;

    SynchronizeDefinePinSubmitClickListener(viewSynchronizeDefinePin activity) {
        definePin = activity;
    }

    @Override
    public final void onClick(View pView) {
        // Same validation path as the Done key, but the keyboard is hidden first.
        UiFunctions.hideKeyboardSafely(definePin);
        definePin.validatePin();
    }
}
