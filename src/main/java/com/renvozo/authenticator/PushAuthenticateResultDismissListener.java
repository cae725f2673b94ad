/*
 * Dialog button handler that finishes the modalPushAuthenticate activity, reached through the
 * owner field of the PushAuthenticateResultHandler that created it.
 */
package com.renvozo.authenticator;

import android.content.DialogInterface;

final class PushAuthenticateResultDismissListener
        implements DialogInterface.OnClickListener {

    final PushAuthenticateResultHandler owner;

    PushAuthenticateResultDismissListener(
            PushAuthenticateResultHandler owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
            final int which) {

        this.owner.owner.finish();
    }

}
