/*
 * Click handler that calls the owner's showPinEntry; the clicked view is ignored, so any view it
 * is attached to triggers the same switch.
 */
package com.renvozo.authenticator;

import android.view.View;

/**
 * Shows the PIN entry, exactly like PushAuthenticateSwitchPinListener.
 */
final class PushAuthenticateSwitchPinArrowListener implements
        View.OnClickListener {

    final modalPushAuthenticate owner;

    PushAuthenticateSwitchPinArrowListener(modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {

        this.owner.showPinEntry();
    }

}
