package com.renvozo.authenticator;

import android.content.DialogInterface;

final class RegisterBioKeyDismissListener implements DialogInterface.OnDismissListener {
    final viewRegisterBioKey activity;

    RegisterBioKeyDismissListener(viewRegisterBioKey registerBioKey) {
        activity = registerBioKey;
    }

    /**
     * Any dismissal, by button or otherwise, calls cancel on bioKeyRegistrar.
     */
    public final void onDismiss(DialogInterface dialog) {
        UiFunctions.logDebug("viewRegisterBioKey - onDismiss");
        activity.bioKeyRegistrar.cancel();
    }
}
