package com.renvozo.authenticator;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Action on dialog click: finish the activity unless it is the services list
 */
final class FinishUnlessServicesListener implements DialogInterface.OnClickListener {

    final Activity activity;

    FinishUnlessServicesListener(Activity pActivity) {
        this.activity = pActivity;
    }

    @Override
    public final void onClick(final DialogInterface iDialog, final int iID) {
        // viewServices, or any subclass of it, stays open; every other activity finishes on click.
        if (!(this.activity instanceof viewServices)) {
            this.activity.finish();
        }
    }
}
