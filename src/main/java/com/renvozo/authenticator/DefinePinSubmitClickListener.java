package com.renvozo.authenticator;

import android.view.View;

final class DefinePinSubmitClickListener implements View.OnClickListener {

    final viewSynchronizeDefinePin definePin;

    DefinePinSubmitClickListener(viewSynchronizeDefinePin _vsdp) {
        definePin = _vsdp;
    }

    @Override
    public final void onClick(View pView) {
        // Same validation path as the Done key, but the keyboard is hidden first.
        UiFunctions.hideKeyboardSafely(definePin);
        definePin.validatePin();
    }
}
