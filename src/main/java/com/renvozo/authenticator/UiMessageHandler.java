/*
 * Runs on the looper passed to its constructor, so that looper decides which thread touches the
 * progress dialog.
 */
package com.renvozo.authenticator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler for progress messages: shows the wait dialog for each step and
 * forwards the final error code to the UI handler
 */
final class UiMessageHandler extends Handler {

    UiMessageHandler(Looper pLooper) {
        super(pLooper);
    }

    @Override
    public final void handleMessage(Message iMessage) {
        int step = iMessage.getData().getInt("step");
        UiFunctions.logDebug("iwUIFunctions handlerProcess step is " + step);

        // Step 0 marks completion; a missing "step" key also reads as 0 and is treated as final.
        if (step == 0) {
            int errorCode = iMessage.getData().getInt("error");
            // progressActive guards both dialog calls, so a closed or never-shown dialog is
            // skipped while the result is still forwarded.
            if (UiFunctions.progressActive) {
                UiFunctions.dismissProgressDialog();
            }

            // The code travels in a new message obtained from uiHandler, since the incoming
            // message belongs to this handler.
            Message resultUi = UiFunctions.uiHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("error", errorCode);

            UiFunctions.logDebug("iwUIFunctions handlerProcess returned code is " + errorCode);
            resultUi.setData(b);
            UiFunctions.uiHandler.sendMessage(resultUi);
        } else {
            int action = iMessage.getData().getInt("action");
            // The wait text is looked up by the message's "action" value, which is read only for
            // nonzero steps.
            String delayString = UiFunctions.waitMessageFor(action);
            if (UiFunctions.progressActive) {
                UiFunctions.updateProgressMessage(delayString);
            }
        }
    }
}
