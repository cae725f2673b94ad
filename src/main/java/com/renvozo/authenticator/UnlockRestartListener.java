package com.renvozo.authenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Action on dialog click to send the user to the unlock screen and finish the activity
 */
final class UnlockRestartListener implements DialogInterface.OnClickListener {
    final Activity activity;

    UnlockRestartListener(Activity pActivity) {
        this.activity = pActivity;
    }

    @Override
    public final void onClick(final DialogInterface iDialog, final int iID) {
        Intent openUnlock = new Intent(this.activity, modalUnlock.class);
        // Clearing the task makes the unlock screen the only activity, so Back cannot reach any
        // screen left behind.
        openUnlock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.activity.startActivity(openUnlock);
        // The caller is also finished explicitly.
        this.activity.finish();
    }
}
