/*
 * Handles a result message for the push screen by its "error" int. 0 completes the push, sets push
 * acceptance from pinChoice and submits the PIN. 9 resets preferences and shows a non-cancelable
 * dialog whose OK finishes the screen. Other codes show their error message, and 4 also relaunches
 * the push handling screen.
 */
package com.renvozo.authenticator;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class PushAuthenticateResultHandler extends
        Handler {

    final modalPushAuthenticate owner;

    PushAuthenticateResultHandler(modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(final Message msg) {

        Bundle data = msg.getData();
        // A missing "error" key reads as 0, the success path.
        int err = data.getInt("error");

        final modalPushAuthenticate instance = this.owner;

        if (err == 0) {
            instance.completePush();

            // Only pinChoice 1 accepts; any other value, 0 included, sets acceptance false before
            // submitPin runs.
            if (instance.pinChoice == 1) {
                IwLibFunctions.setAcceptPush(true);
            }
            else {
                IwLibFunctions.setAcceptPush(false);
            }

            instance.submitPin();
        }
        else if (err == 9) {
            PreferencesHelper
                    .resetPreferences(instance);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    instance);
            // Because cancel is off, the OK button is the way to dismiss the dialog, and it
            // finishes the activity.
            builder.setMessage("failed").setCancelable(false)
                    .setNeutralButton("OK",
                            new PushAuthenticateResultDismissListener(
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
                // The alias leaves pendingActions before the relaunch, the new intent carries the
                // same service id, action, alias and homeReturn, and the owner finishes after
                // startActivity.
                UiFunctions.pendingActions
                        .remove(instance.alias);

                Intent intent = new Intent(
                        instance.appContext,
                        iwPushHandlingActivity.class);
                intent.putExtra("servid",
                        instance.serviceId);
                intent.putExtra("action",
                        instance.action);
                intent.putExtra("alias",
                        instance.alias);
                intent.putExtra("homeReturn",
                        instance.homeReturn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                instance.appContext
                        .startActivity(intent);
                instance.finish();
            }
        }

    }

}
