/*
 * Dialog click listener that finishes the activity held by the given PushAuthenticateHandler,
 * whatever button was pressed.
 */
package com.renvozo.authenticator;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {

    final PushAuthenticateHandler owner;

    FinishOnClickListener(PushAuthenticateHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }

}
