package com.renvozo.authenticator;

import android.content.Intent;
import android.view.View;

final class RegisterBioKeyClickListener implements View.OnClickListener {
    final viewRegisterBioKey activity;

    RegisterBioKeyClickListener(viewRegisterBioKey registerBioKey) {
        activity = registerBioKey;
    }

    public void onClick(View view) {
        // Disabled first so a repeated tap cannot start a second registration.
        // RegisterBioKeyTextWatcher enables it again on the next edit.
        activity.actionButton.setEnabled(false);

        UiFunctions.hideKeyboardSafely(activity);

        if (activity.hasFingerprint) {
            viewRegisterBioKey.finalizeRegistration(activity);
        }
        else {
            // Without a fingerprint, no registration is started here; the user goes to
            // viewServices.
            final Intent servicesIntent = new Intent(activity, viewServices.class);
            activity.startActivity(servicesIntent);
        }
    }
}
