/*
 * Dialog button handler that hides the keyboard, sets push acceptance false, then clicks the
 * owner's noButton, whose handler therefore runs with acceptance already false.
 */
package com.renvozo.authenticator;

import android.content.DialogInterface;

final class PushAuthenticateConfirmListener implements DialogInterface.OnClickListener {

    final modalPushAuthenticate owner;

    PushAuthenticateConfirmListener(modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
            final int which) {

        UiFunctions
                .hideKeyboardIfFocused(this.owner);
        IwLibFunctions.setAcceptPush(false);
        this.owner.noButton.performClick();
    }

}
