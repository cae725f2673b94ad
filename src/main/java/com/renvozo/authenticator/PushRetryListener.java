/*
 * Dialog button action for a retryable push error. It relaunches push handling with the same
 * service id, action, alias and home-return flag, then closes the current push screen.
 */
package com.renvozo.authenticator;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Action on dialog click when push action returns error: clear pending action, launch PushHandling, finish the activity
 */
final class PushRetryListener implements DialogInterface.OnClickListener {
    final PushResultHandler handler;

    PushRetryListener(PushResultHandler pHandler) {
        this.handler = pHandler;
    }

    @Override
    public final void onClick(final DialogInterface iDialog, final int iID) {
        // Removed first, so no pending action remains for this alias when push handling starts
        // again.
        UiFunctions.pendingActions.remove(this.handler.owner.alias);
        Intent pushHandlingJava = new Intent(this.handler.owner.appContext, iwPushHandlingActivity.class);
        pushHandlingJava.putExtra("servid", this.handler.owner.serviceId);
        pushHandlingJava.putExtra("action", this.handler.owner.action);
        pushHandlingJava.putExtra("alias", this.handler.owner.alias);
        pushHandlingJava.putExtra("homeReturn", this.handler.owner.returnHome);
        // NEW_TASK is required because the start goes through the application context, not an
        // activity.
        pushHandlingJava.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.handler.owner.appContext.startActivity(pushHandlingJava);
        this.handler.owner.dismissProgress();
        this.handler.owner.activity.finish();
    }
}
