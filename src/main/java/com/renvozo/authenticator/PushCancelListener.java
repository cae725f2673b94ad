package com.renvozo.authenticator;

import android.content.DialogInterface;

/**
 * Action on dialog click for a push error to cancel
 */
final class PushCancelListener implements DialogInterface.OnClickListener {
    final PushResultHandler handler;

    PushCancelListener(PushResultHandler pHandler) {
        this.handler = pHandler;
    }

    @Override
    public final void onClick(final DialogInterface iDialog, final int iID) {
        // Whether home is shown afterwards follows returnHome.
        helperPush.cancelNotification(this.handler.owner.alias, this.handler.owner.returnHome);
    }
}
