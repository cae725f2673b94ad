/*
 * Dialog button action that opens the message held by tokenManager as a URL through an ACTION_VIEW
 * intent. After that it either calls closeActivities or finishes only the current activity.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Action on dialog click to open the URL in a browser
 */
final class OpenUrlListener implements DialogInterface.OnClickListener {
    final Activity activity;
    /**
     * True calls UiFunctions.closeActivities after the URL opens; false finishes only this
     * activity.
     */
    final boolean useAlternateAction;

    OpenUrlListener(Activity pActivity, boolean pAlternateAction) {
        this.activity            = pActivity;
        this.useAlternateAction  = pAlternateAction;
    }

    @Override
    public final void onClick(final DialogInterface iDialog, final int iID) {
        String url = UiFunctions.tokenManager.getMessage();
        Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        this.activity.startActivity(openUrl);
        if (this.useAlternateAction) {
            UiFunctions.closeActivities();
        } else {
            this.activity.finish();
        }
    }
}
