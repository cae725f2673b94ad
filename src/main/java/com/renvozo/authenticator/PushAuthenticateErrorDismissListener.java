/*
 * Dialog button handler that finishes the modalPushAuthenticate activity, reached through the
 * owner field of the PushAuthenticateErrorHandler that created it.
 */
package com.renvozo.authenticator;

import android.content.DialogInterface;

final class PushAuthenticateErrorDismissListener
        implements DialogInterface.OnClickListener {

    final PushAuthenticateErrorHandler owner;

    PushAuthenticateErrorDismissListener(
            PushAuthenticateErrorHandler owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
            final int which) {

        this.owner.owner.finish();
    }

}
