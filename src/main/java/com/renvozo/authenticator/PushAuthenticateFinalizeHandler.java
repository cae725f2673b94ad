/*
 * Handles the final result of a push authentication, keyed by the "error" int in the message.
 * Success either completes the push when an action is pending or shows an accepted or refused
 * toast chosen by pinChoice. Codes 9, 5 and any unmatched code show a dialog, then disable the
 * inputs and schedule a reset. Codes 190 and 1 return to PIN entry, and 4 hands over to
 * confirmWithErrorHandler.
 */
package com.renvozo.authenticator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class PushAuthenticateFinalizeHandler extends
        Handler {

    final modalPushAuthenticate owner;

    PushAuthenticateFinalizeHandler(modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(final Message msg) {

        Bundle data = msg.getData();
        // A missing key reads as 0 and takes the success path.
        int err = data.getInt("error");

        final modalPushAuthenticate instance = this.owner;

        UiFunctions.logDebug("modalPushAuthenticate - pushAuthenticateFinalizeDone err is "
                + err);

        // helperPush gets the current activity and application context before any branch, so the
        // helperPush call in the code 7 branch uses them.
        helperPush.setActivity(instance.activity);
        helperPush.setContext(instance.getApplicationContext());

        if (err == 0) {
            // With actionPending set, the in-progress flag is cleared before completePush, and the
            // toast branches below are skipped.
            if (instance.actionPending) {
                UiFunctions.dialogInProgress.set(false);
                instance.completePush();
            }
            else {
                helperPush.setActivity(instance.activity);
                helperPush.setContext(instance
                        .getApplicationContext());

                // pinChoice 1 clears the PIN field before its success toast, and 2 shows the
                // refused toast; any other value shows nothing and leaves the inputs enabled.
                if (instance.activity.pinChoice == 1) {
                    instance.pinInput.setText("");

                    String successMessage = instance.activity
                            .getString(R.string.push_auth_suc);
                    Toast.makeText(instance.getApplicationContext(),
                            successMessage, Toast.LENGTH_SHORT)
                            .show();

                    instance.disableInputs();
                    instance.scheduleReset();
                }
                else if (instance.activity.pinChoice == 2) {

                    String refusedText = instance.activity
                            .getString(R.string.push_auth_refused);
                    Toast.makeText(instance.getApplicationContext(),
                            refusedText, Toast.LENGTH_SHORT).show();

                    instance.disableInputs();
                    instance.scheduleReset();
                }
            }
        }
        else if (err == 9) {
            // Code 9 also clears stored preferences before showing the same failure dialog that
            // code 5 shows.
            PreferencesHelper.resetPreferences(instance);

            UiFunctions.showNeutralDialog(instance.activity,
                    instance.activity.getString(R.string.push_auth_fail), null);

            instance.disableInputs();
            instance.scheduleReset();
        }
        else if (err == 5) {
            UiFunctions.showNeutralDialog(instance.activity,
                    instance.activity.getString(R.string.push_auth_fail), null);

            instance.disableInputs();
            instance.scheduleReset();
        }
        else if (err == 190) {
            instance.showPinEntry();
        }
        else if (err == 7) {
            // Code 7 cancels the alias notification with false instead of the owner's homeReturn,
            // then shows the blocked message without disabling the inputs.
            helperPush
            .cancelNotification(instance.alias, false);

            UiFunctions.showBlockedError(instance.activity);
        }
        else if (err == 1) {
            // Code 1 clears the in-progress flag before returning to PIN entry, which the 190
            // branch does not do.
            UiFunctions.dialogInProgress.set(false);
            instance.showPinEntry();
        }
        else if (err == 4) {
            // Unlike the final branch, code 4 schedules no reset: after its message and clearing
            // the PIN field it calls confirmWithErrorHandler.
            UiFunctions.dialogInProgress.set(false);

            UiFunctions.showNeutralDialog(instance.activity,
                    UiFunctions.getErrorMessage(err),
                    null);

            instance.pinInput.setText("");
            instance.confirmWithErrorHandler();
        }
        else {
            instance.pinInput.setText("");

            UiFunctions.showNeutralDialog(instance.activity,
                    UiFunctions.getErrorMessage(err),
                    null);

            instance.disableInputs();
            instance.scheduleReset();
        }
    }

}
