/*
 * Dialog button action that starts iwMainActivity and then finishes the current activity.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Action on dialog click to launch the main activity (optional finish)
 */
final class IwMainLauncherListener implements DialogInterface.OnClickListener {
    final Activity activity;
    /**
     * The only constructor always sets this to true, so the activity is always finished after the
     * start.
     */
    final boolean finishAfterStart;

    IwMainLauncherListener(Activity pActivity) {
        this.activity          = pActivity;
        this.finishAfterStart  = true;
    }

    @Override
    public final void onClick(final DialogInterface iDialog, final int iID) {
        Intent openList = new Intent(this.activity, iwMainActivity.class);
        // The main screen is started before this activity finishes, and the intent carries no task
        // flags.
        this.activity.startActivity(openList);
        if (this.finishAfterStart) {
            this.activity.finish();
        }
    }
}
