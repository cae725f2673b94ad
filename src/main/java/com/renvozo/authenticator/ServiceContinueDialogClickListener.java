package com.renvozo.authenticator;

import android.content.DialogInterface;
import android.content.Intent;

final class ServiceContinueDialogClickListener implements DialogInterface.OnClickListener {
    final ServiceSelectionListener parent;

    ServiceContinueDialogClickListener(ServiceSelectionListener listener) {
        parent = listener;
    }

    /**
     * Repeats the non-synchronizing branch of ServiceSelectionListener. It uses the otpPending,
     * startedAt and baseUrl values set before the dialog, so keep both copies in step.
     */
    public void onClick(final DialogInterface dialogInterface, int which) {
        if (parent.services.otpPending && parent.services.startedAt == 1) {
            if (parent.services.baseUrl.compareTo("") != 0) {
                UiFunctions.scanRequested = true;
                new com.google.zxing.d.a.a(parent.services).a(com.google.zxing.d.a.a.c);
            }
            else {
                parent.services.requestOtp();
            }
        }
        else {
            final Intent intent = new Intent(parent.services, PushPreferences.enableOfflinePin(parent.services) ? viewOtpEnterPin.class : viewOtp.class);
            parent.services.startActivity(intent);
        }
    }
}
