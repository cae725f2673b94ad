package com.renvozo.authenticator;

import android.view.View;

final class DefinePinAltClickListener implements View.OnClickListener {

    final viewSynchronizeDefinePin definePin;

    DefinePinAltClickListener(viewSynchronizeDefinePin _viewSynchronizeDefinePin) {
        definePin = _viewSynchronizeDefinePin;
    }

    @Override
    public final void onClick(View v) {
        // Leaves for the services without validating or saving a PIN.
        definePin.openServices();
    }
}
