package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

final class RegisterBioKeyHandler extends Handler {
    final viewRegisterBioKey activity;

    RegisterBioKeyHandler(viewRegisterBioKey registerBioKey) {
        super();
        activity = registerBioKey;
    }

    /**
     * A message with no "error" entry reads as 0, because Bundle.getInt defaults to 0, and is
     * handled as success.
     */
    public final void handleMessage(Message msg) {
        final int error = msg.getData().getInt("error");

        // On success the layout follows the pin mode. Mode 0 hides the PIN field and the keyboard.
        // Mode 1 shows the label and hands over to setupPinInput. Any other mode changes nothing.
        if (error == 0) {
            activity.registrationMode = IwLibFunctions.getPinMode();
            UiFunctions.logDebug("viewRegisterBioKey - pinMode = " + activity.registrationMode);
            if (activity.registrationMode == 0) {
                if (activity.hasBioKey) {
                    activity.pinLabel.setText(R.string.lbl_actualize_bio_key_without_pin);
                } else {
                    activity.pinLabel.setText(R.string.lbl_register_bio_key_without_pin);
                }
                activity.pinLabel.setVisibility(View.VISIBLE);
                activity.pinInput.setVisibility(View.GONE);
                activity.registrationLayout.setVisibility(View.VISIBLE);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                UiFunctions.hideKeyboardSafely(activity);
            } else if (activity.registrationMode == 1) {
                if (activity.hasBioKey) {
                    activity.pinLabel.setText(R.string.lbl_actualize_bio_key_with_pin);
                } else {
                    activity.pinLabel.setText(R.string.lbl_register_bio_key_with_pin);
                }
                activity.pinLabel.setVisibility(View.VISIBLE);
                activity.registrationLayout.setVisibility(View.VISIBLE);
                viewRegisterBioKey.setupPinInput(activity);
            }
        }
        else if (error == 9) {
            UiFunctions.showNoDeviceError(activity);
        }
        else if (error == 5) {
            UiFunctions.showMajorVersionError(activity, false);
        }
        else if (error == 7) {
            UiFunctions.showBlockedError(activity);
        }
        else if (error == 14) {
            // Error 14 shows the warning layout instead of a dialog and keeps the keyboard hidden.
            activity.warningLayout.setVisibility(View.VISIBLE);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            UiFunctions.hideKeyboardSafely(activity);
        }
        else {
            // Errors 1 and 4 clear the PIN field before the generic dialog, so a retry starts
            // empty.
            if (error == 1 || error == 4) {
                activity.pinInput.setText("");
            }

            UiFunctions.logDebug("---->> Start <<----");
            UiFunctions.showErrorCode(activity, error, null);
        }
    }
}
