/*
 * Broadcast receiver created with an iwMainActivity; each received intent has its "message" string
 * extra written to the debug log.
 */
package com.renvozo.authenticator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MessageReceiver extends BroadcastReceiver
{
    final iwMainActivity activity;

    MessageReceiver(iwMainActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        UiFunctions.logDebug( "iwMain - message" + intent.getStringExtra( "message" ) );
    }
}
