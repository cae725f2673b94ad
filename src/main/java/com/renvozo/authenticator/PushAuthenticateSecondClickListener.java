package com.renvozo.authenticator;

import android.view.View;

/**
 * Delegates to handleClick, exactly like PushAuthenticateClickListener2.
 */
final class PushAuthenticateSecondClickListener implements
        View.OnClickListener {

    final modalPushAuthenticate owner;

    PushAuthenticateSecondClickListener(modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {

        this.owner.showPinEntry();
    }

}
