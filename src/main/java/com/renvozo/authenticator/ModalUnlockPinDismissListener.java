/*
 * Dialog button handler that finishes the modalUnlock activity, reached through the owner field of
 * the ModalUnlockPinHandler that created it.
 */
package com.renvozo.authenticator;

import android.content.DialogInterface;

final class ModalUnlockPinDismissListener implements
        DialogInterface.OnClickListener {

    final ModalUnlockPinHandler owner;

    ModalUnlockPinDismissListener(ModalUnlockPinHandler owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
            final int which) {

        this.owner.owner.finish();
    }

}
