/*
 * Dialog button action that opens modalUnlock as the only activity of a new task and finishes the
 * current activity.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Action on dialog click to launch unlock screen (optional finish)
 */
final class UnlockLauncherListener implements DialogInterface.OnClickListener {
    final Activity activity;
    /**
     * The constructor always sets this to true, so finish always runs after the start.
     */
    final boolean finishAfterStart;

    UnlockLauncherListener(Activity pActivity) {
        this.activity         = pActivity;
        this.finishAfterStart = true;
    }

    @Override
    public final void onClick(final DialogInterface iDialog, final int iID) {
        Intent openUnlock = new Intent(this.activity, modalUnlock.class);
        // Sets CLEAR_TASK with no API level check.
        openUnlock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.activity.startActivity(openUnlock);
        if (this.finishAfterStart) {
            this.activity.finish();
        }
    }
}
