/*
 * Click handler for the authenticate button on modalPushAuthenticate; every piece of state it
 * reads and writes lives on that owner.
 */
package com.renvozo.authenticator;

import android.view.View;

/**
 * Authenticate the push: cancel it when no longer valid, else start BioKey or PIN authentication
 */
final class PushAuthenticateClickListener implements View.OnClickListener {
    final modalPushAuthenticate owner;

    PushAuthenticateClickListener(modalPushAuthenticate pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void onClick(final View iView) {
        // Validity is checked again on each click, so a push that expired while the screen was
        // open is cancelled instead of authenticated.
        this.owner.pushValid = this.owner.verifyPushTimestamp();
        if (!this.owner.pushValid) {
            helperPush.cancelNotification(this.owner.alias, this.owner.homeReturn);
        } else {
            this.owner.pinChoice = 1;
            UiFunctions.hideKeyboardIfFocused(this.owner);
            // Acceptance is recorded before either authentication path starts.
            IwLibFunctions.setAcceptPush(true);

            if (this.owner.mustUseBioKey) {
                this.owner.startBioAuth();
            } else {
                this.owner.submitPin();
            }
        }
    }
}
