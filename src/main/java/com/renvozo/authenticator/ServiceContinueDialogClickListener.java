package com.renvozo.authenticator;

import android.content.DialogInterface;
import android.content.Intent;

final class ServiceContinueDialogClickListener implements DialogInterface.OnClickListener {
    final ServiceSelectionListener parent;

    ServiceContinueDialogClickListener(ServiceSelectionListener listener) {
        parent = listener;
    }

    /**
     * Repeats the non-synchronizing branch of ServiceSelectionListener. It uses the hasNetwork,
     * startedAt and baseUrl values set before the dialog, so keep both copies in step.
     */
    public void onClick(final DialogInterface dialogInterface, int which) {
        if (parent.services.hasNetwork && parent.services.startedAt == 1) {
            if (parent.services.baseUrl.compareTo("") != 0) {
                UiFunctions.scannerActive = true;
                new com.google.zxing.integration.android.IntentIntegrator(parent.services).initiateScan(com.google.zxing.integration.android.IntentIntegrator.QR_CODE_TYPES);
            }
            else {
                parent.services.requestOtp();
            }
        }
        else {
            final Intent intent = new Intent(parent.services, IwLibFunctions.enableOfflinePin(parent.services) ? viewOtpEnterPin.class : viewOtp.class);
            parent.services.startActivity(intent);
        }
    }
}
