/*
 * Dialog button handler that relays the click to the owner's noButton with performClick, so that
 * button's own click listener runs.
 */
package com.renvozo.authenticator;

import android.content.DialogInterface;

final class PushAuthenticateClickRelay
        implements DialogInterface.OnClickListener {

    final modalPushAuthenticate owner;

    PushAuthenticateClickRelay(modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        this.owner.noButton.performClick();
    }
}
