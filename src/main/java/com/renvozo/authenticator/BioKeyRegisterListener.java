/*
 * Dialog button action that replaces the current activity with the BioKey registration screen.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

/**
 * Action on dialog click to open the BioKey registration activity
 */
final class BioKeyRegisterListener implements DialogInterface.OnClickListener {
    final Activity activity;

    BioKeyRegisterListener(Activity pActivity) {
        this.activity = pActivity;
    }

    @Override
    public final void onClick(final DialogInterface iDialog, final int iID) {
        Intent openRegister = new Intent(this.activity, viewRegisterBioKey.class);
        // NEW_TASK is set first because CLEAR_TASK only works together with it; the two together
        // leave the registration screen alone in its task.
        openRegister.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TASK exists only from API level 11, so older devices get NEW_TASK alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            openRegister.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        this.activity.startActivity(openRegister);
        this.activity.finish();
    }
}
