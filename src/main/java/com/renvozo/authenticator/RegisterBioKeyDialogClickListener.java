package com.renvozo.authenticator;

import android.content.DialogInterface;

final class RegisterBioKeyDialogClickListener implements DialogInterface.OnClickListener {
    final viewRegisterBioKey activity;

    RegisterBioKeyDialogClickListener(viewRegisterBioKey registerBioKey) {
        activity = registerBioKey;
    }

    /**
     * Every dialog button restarts registration; which is ignored.
     */
    public final void onClick(DialogInterface dialog, int which) {
        activity.restartRegistration();
    }
}
