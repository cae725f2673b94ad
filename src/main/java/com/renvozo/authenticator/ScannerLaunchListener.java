/*
 * Click handler that starts a ZXing scan for QR codes from the given activity.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.view.View;

/**
 * Launches the built-in Zxing barcode reader
 */
final class ScannerLaunchListener implements View.OnClickListener {
    final Activity activity;

    ScannerLaunchListener(Activity pActivity) {
        this.activity = pActivity;
    }

    @Override
    public final void onClick(final View iView) {
        UiFunctions.logDebug("iwUiFunctions launchScannerReader - uiBusy is " + UiFunctions.dialogInProgress.get());
        // Sets the shared busy flag before the scan starts; ScanDoneClickListener sets it again
        // when leaving the scanner.
        UiFunctions.dialogInProgress.set(true);
        com.google.zxing.integration.android.IntentIntegrator scanIntegrator = new com.google.zxing.integration.android.IntentIntegrator(this.activity);
        // IntentIntegrator sends the scan result back to the calling activity's onActivityResult.
        scanIntegrator.initiateScan(com.google.zxing.integration.android.IntentIntegrator.QR_CODE_TYPES);
    }
}
