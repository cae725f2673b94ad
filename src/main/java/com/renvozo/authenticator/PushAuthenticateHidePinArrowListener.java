/*
 * Click handler that calls the owner's showBioLayout; the clicked view is not read, so every
 * attached view acts alike.
 */
package com.renvozo.authenticator;

import android.view.View;

final class PushAuthenticateHidePinArrowListener implements View.OnClickListener {

    final modalPushAuthenticate owner;

    PushAuthenticateHidePinArrowListener(modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {

        this.owner.showBioLayout();
    }

}
