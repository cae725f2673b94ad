/*
 * Handles a result message for the push screen by its "error" int. 0 completes the push; 9 resets
 * stored preferences and shows a non-cancelable dialog whose OK finishes the screen; other codes
 * show the matching error message.
 */
package com.renvozo.authenticator;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class PushAuthenticateErrorHandler extends
        Handler {

    final modalPushAuthenticate owner;

    PushAuthenticateErrorHandler(modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(final Message msg) {

        Bundle data = msg.getData();
        // A missing "error" key reads as 0 and so completes the push.
        int err = data.getInt("error");

        final modalPushAuthenticate instance = this.owner;

        if (err == 0) {
            instance.completePush();
        }
        else if (err == 9) {
            PreferencesHelper
                    .resetPreferences(instance);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    instance);
            // With cancel turned off, Back cannot close the dialog, so its OK button, which
            // finishes the activity, is the way to dismiss it.
            builder.setMessage("failed").setCancelable(false)
                    .setNeutralButton("OK",
                            new PushAuthenticateErrorDismissListener(
                                    this));
            AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            UiFunctions.showNeutralDialog(instance.activity,
                    UiFunctions.getErrorMessage(err),
                    null);

            // Reopen the push handling screen for this alias
            if (err == 4) {
                // Code 4 drops the alias from pendingActions, then reopens iwPushHandlingActivity
                // with the same service id, action, alias and homeReturn in a new task and
                // finishes this screen.
                UiFunctions.pendingActions.remove(instance.alias);
                Intent intent = new Intent(instance.appContext,
                                           iwPushHandlingActivity.class);
                intent.putExtra("servid", instance.serviceId);
                intent.putExtra("action", instance.action);
                intent.putExtra("alias", instance.alias);
                intent.putExtra("homeReturn", instance.homeReturn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                instance.appContext.startActivity(intent);
                instance.finish();
            }
        }
    }
}
