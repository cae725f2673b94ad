package com.renvozo.authenticator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class RegisterBioKeyFinalizeHandler extends Handler {
    final viewRegisterBioKey activity;

    RegisterBioKeyFinalizeHandler(viewRegisterBioKey registerBioKey) {
        super();
        activity = registerBioKey;
    }

    public final void handleMessage(Message msg) {
        final int error = msg.getData().getInt("error");
        final SharedPreferences.Editor editor = PreferencesHelper.getPreferences(activity).edit();

        // Success stores encryptedBioKey under "signedBioKey" and sets "hasBioKey". apply updates
        // the in-memory preferences at once, so viewServices reads the new values.
        if (error == 0) {
            editor.putBoolean("hasBioKey", true);
            editor.putString("signedBioKey", activity.encryptedBioKey);
            editor.apply();

            Toast.makeText(activity, activity.getResources().getString(R.string.ok_biokey_registration_successful),
                    Toast.LENGTH_SHORT).show();

            final Intent servicesIntent = new Intent(activity, viewServices.class);
            activity.startActivity(servicesIntent);
        }
        else {
            // Every failure, connection errors included, clears both keys, so a previously stored
            // key is not kept.
            editor.putBoolean("hasBioKey", false);
            editor.putString("signedBioKey", "");
            editor.apply();

            if (error == 9) {
                UiFunctions.showNoDeviceError(activity);
            }
            else if (error == 5) {
                UiFunctions.showMajorVersionError(activity, false);
            }
            else if (error == 7) {
                UiFunctions.showBlockedError(activity);
            }
            else {
                if (error == 4) {
                    activity.pinInput.setText("");
                }

                UiFunctions.logDebug("---->> Finalize <<----");
                UiFunctions.showErrorCode(activity, error, null);
                activity.restartRegistration();
            }
        }
    }
}
