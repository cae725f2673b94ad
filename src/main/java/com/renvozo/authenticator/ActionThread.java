/*
 * Runs one numbered action off the UI thread and reports its outcome to a Handler. Before running,
 * it updates or checks the shared last-setup-action record, so a finalize step only proceeds after
 * its matching setup. It then executes the action and syncs logos when the token manager reports
 * pending status 1. Afterwards it blanks the cached OTP and PIN strings and always posts a message
 * carrying step 0 and the error code.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ActionThread extends Thread
{
    Activity activity;
    int action;
    Handler handler;

    ActionThread(Activity activity, int action, Handler handler) {
        super();
        this.activity = activity;
        this.action = action;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Stays 0 unless executeAction returns a code or the interruption handler sets 190 or 200.
        long error = 0;
        try {
            // Start actions record themselves as the last setup action.
            if(IwLibFunctions.isStartAction( this.action )) {
                IwLibFunctions.lastSetupAction.getAndSet( this.action );
            }
            // A finalize action goes ahead only when it matches the pending setup, and then
            // clears the record to 0. A mismatch ends as error 190.
            if(IwLibFunctions.isFinalizeAction( this.action )) {
                if(IwLibFunctions.isActionPending( this.action )) {
                    IwLibFunctions.lastSetupAction.getAndSet( 0 );
                }
                else {
                    UiFunctions.logDebug( "iwLibFunctions - last action setup " + IwLibFunctions.lastSetupAction.get() + " does not match current finalize for action " + this.action );
                    throw new InterruptedException( "concurrency" );
                }
            }
            error = IwLibFunctions.executeAction( this.action, this.activity, this.handler );
            if (UiFunctions.tokenManager.consumePendingStatus() == 1L) {
                IwLibFunctions.syncLogos( this.activity, this.handler );
            }
        }
        catch(InterruptedException e) {
            // 190 reports a concurrency conflict, 200 any other interruption
            error = e.getMessage() == "concurrency" ? 190 : 200;
            UiFunctions.logException( "ERROR", "Thread Interrupted: " + e.getMessage(), e );
        }

        // Blanked on both the success and the interruption path, so the entered secrets do not
        // outlive the action.
        IwLibFunctions.lastOtp = "";
        IwLibFunctions.pin = "";
        IwLibFunctions.oldPin = "";

        // The handler gets this message whatever the outcome; the long error code is narrowed to
        // int for the bundle.
        Message message = this.handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt( "step", 0 );
        bundle.putInt( "error", (int)error );
        message.setData( bundle );
        this.handler.sendMessage( message );
    }
}
