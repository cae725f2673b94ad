package com.renvozo.authenticator;

import android.view.View;

final class SynchronizeDefinePinAltClickListener implements View.OnClickListener {

    final viewSynchronizeDefinePin definePin;

    SynchronizeDefinePinAltClickListener(viewSynchronizeDefinePin activity) {
        definePin = activity;
    }

    @Override
    public final void onClick(View v) {
        // Leaves for the services without validating or saving a PIN.
        definePin.openServices();
    }
}
