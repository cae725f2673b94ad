/*
 * Handles the cancel button of the fingerprint dialog built by KeyHelper.showFingerprintDialog. It
 * dismisses that shared dialog if it is still showing, and only when the dialog's activity is a
 * viewRegisterBioKey it shows a warning whose confirmation restarts registration.
 */
package com.renvozo.authenticator;

import android.app.Dialog;
import android.view.View;

final class FingerprintCancelListener implements View.OnClickListener
{
    @Override
    public final void onClick(View v) {
        UiFunctions.logDebug("helperFingerprint - user cancelled biometric authentication");
        Dialog dialog = KeyHelper.dialog;
        if (dialog != null && dialog.isShowing()) {
            KeyHelper.dialog.dismiss();
        }
        if (KeyHelper.activity instanceof viewRegisterBioKey) {
            UiFunctions.logDebug("helperFingerprint - from viewRegisterBioKey");
            UiFunctions.showNeutralDialog(KeyHelper.activity, KeyHelper.activity.getResources().getString(R.string.lbl_warning_biokey_register_cancel), new CancelConfirmListener(this));
        }
    }
}
