/*
 * Dialog button action that replaces the current task with the push settings screen and finishes
 * the calling activity.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Action on dialog click to open the push settings screen
 */
final class PushSettingsListener implements DialogInterface.OnClickListener {
    final Activity activity;

    PushSettingsListener(Activity pActivity) {
        this.activity = pActivity;
    }

    @Override
    public final void onClick(final DialogInterface iDialog, final int iID) {
        Intent openSettings = new Intent(this.activity, viewPushSettings.class);
        // NEW_TASK with CLEAR_TASK makes the settings screen the only activity in its task; unlike
        // the BioKey listeners, no API level check is made.
        openSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.activity.startActivity(openSettings);
        this.activity.finish();
    }
}
