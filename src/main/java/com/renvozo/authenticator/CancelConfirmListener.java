/*
 * Neutral-dialog button listener that, on click, casts the activity held in KeyHelper.activity to
 * viewRegisterBioKey and restarts its registration.
 */
package com.renvozo.authenticator;

import android.content.DialogInterface;

final class CancelConfirmListener implements DialogInterface.OnClickListener
{
    final FingerprintCancelListener cancelListener;

    CancelConfirmListener(FingerprintCancelListener fingerprintCancelListener) {
        super();
        this.cancelListener = fingerprintCancelListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ((viewRegisterBioKey)KeyHelper.activity).restartRegistration();
    }
}
