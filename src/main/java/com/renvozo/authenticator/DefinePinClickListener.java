/*
 * OK-button click handler that asks the owning modalActivationDefinePin screen to submit its PIN.
 */
package com.renvozo.authenticator;

import android.view.View;

/**
 * Submit the defined PIN
 */
final class DefinePinClickListener implements View.OnClickListener {
    final modalActivationDefinePin owner;

    DefinePinClickListener(modalActivationDefinePin pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void onClick(final View iView) {
        this.owner.submitPin();
    }
}
