/*
 * Click handler that checks the push timestamp through the owner. A failed check cancels the alias
 * notification; a passed one sets pinChoice 2 and push acceptance false, then submits the PIN.
 */
package com.renvozo.authenticator;

import android.view.View;

final class PushAuthenticateButtonListener implements View.OnClickListener {

    final modalPushAuthenticate owner;

    PushAuthenticateButtonListener(modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {

        final modalPushAuthenticate instance = this.owner;

        boolean timestampOk = instance
                .verifyPushTimestamp();
        // pushValid is stored before branching, so it records the outcome either way.
        instance.pushValid = timestampOk;

        if (timestampOk == false) {
            helperPush.cancelNotification(instance.alias,
                    instance.homeReturn);
        }
        else {
            instance.pinChoice = 2;
            UiFunctions
                    .hideKeyboardIfFocused(instance);
            IwLibFunctions.setAcceptPush(false);

            instance.submitPin();

        }
    }

}
