package com.renvozo.authenticator;

import android.view.View;

/**
 * Delegates to handleClick, exactly like PushAuthenticateSecondClickListener.
 */
final class PushAuthenticateClickListener2 implements
        View.OnClickListener {

    final modalPushAuthenticate owner;

    PushAuthenticateClickListener2(modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {

        this.owner.showPinEntry();
    }

}
