/*
 * Dialog button handler that AddServiceEnterPinResultHandler uses for code 2. Any button starts
 * viewAddService and then finishes the PIN-entry screen, which it reaches through the handler.
 */
package com.renvozo.authenticator;

import android.content.DialogInterface;
import android.content.Intent;

final class EnterPinRedirectListener implements DialogInterface.OnClickListener {
    final AddServiceEnterPinResultHandler handler;

    EnterPinRedirectListener(final AddServiceEnterPinResultHandler handler) {
        super();
        this.handler = handler;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        final Intent targetActivity = new Intent(this.handler.enterPin, viewAddService.class);
        this.handler.enterPin.startActivity(targetActivity);
        // finish follows startActivity and removes the PIN-entry screen, so pressing back does not
        // return to it.
        this.handler.enterPin.finish();
    }
}
