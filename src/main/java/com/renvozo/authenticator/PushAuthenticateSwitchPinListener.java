/*
 * Click handler whose only step is the owner's showPinEntry call; the view argument is not read,
 * so every attached view acts alike.
 */
package com.renvozo.authenticator;

import android.view.View;

/**
 * Shows the PIN entry, exactly like PushAuthenticateSwitchPinArrowListener.
 */
final class PushAuthenticateSwitchPinListener implements
        View.OnClickListener {

    final modalPushAuthenticate owner;

    PushAuthenticateSwitchPinListener(modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {

        this.owner.showPinEntry();
    }

}
