/*
 * Dialog button action that starts the BioKey registration screen in a fresh task and finishes the
 * current activity.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

/**
 * Action on dialog click to open the BioKey registration activity
 */
final class RegisterBioKeyListener implements DialogInterface.OnClickListener {
    final Activity activity;

    RegisterBioKeyListener(Activity pActivity) {
        this.activity = pActivity;
    }

    @Override
    public final void onClick(final DialogInterface iDialog, final int iID) {
        Intent openRegister = new Intent(this.activity, viewRegisterBioKey.class);
        openRegister.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_CLEAR_TASK requires API level 11, so older devices get only NEW_TASK and
        // keep the existing task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            openRegister.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        this.activity.startActivity(openRegister);
        this.activity.finish();
    }
}
