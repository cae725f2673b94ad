/*
 * Click handler on the ZXing capture screen that opens the OTP view and closes the scanner. It
 * picks the PIN variant when offline PIN is enabled.
 */
package com.renvozo.authenticator;

import android.content.Intent;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Opens the OTP view from the scanner screen and closes the scanner
 */
final class ScanDoneClickListener implements View.OnClickListener {
    final CaptureActivity activity;

    ScanDoneClickListener(CaptureActivity pActivity) {
        this.activity = pActivity;
    }

    @Override
    public final void onClick(final View iView) {
        // Marks a dialog as in progress before leaving the scanner; this listener never resets the
        // flag.
        UiFunctions.dialogInProgress.set(true);

        Intent viewOTP;
        if (IwLibFunctions.enableOfflinePin(this.activity)) {
            viewOTP = new Intent(this.activity, viewOtpEnterPin.class);
        } else {
            viewOTP = new Intent(this.activity, viewOtp.class);
        }

        this.activity.startActivity(viewOTP);
        this.activity.finish();
    }
}
