package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

final class ChangePinStartHandler extends Handler {

    final viewChangePin context;

    ChangePinStartHandler(viewChangePin viewChangePin){
        super();
        context = viewChangePin;
    }

    @Override
    public final void handleMessage(Message msg) {

        // A missing "error" key reads as 0, the success value.
        int error = msg.getData().getInt("error");

        if(error==0)
        {
            // oldPin holds the PIN typed as current and newPin the new one, both set by
            // ChangePinClickListener.
            IwLibFunctions.setPin(context.oldPin);
            IwLibFunctions.setOldPin(context.newPin);
            UiFunctions.showActionDialog(context, 70, context.finalizeHandler);
        }
        else {
            // Every failure clears all three fields before its dialog is shown.
            context.oldPinInput.setText(null);
            context.newPinInput.setText(null);
            context.confirmPinInput.setText(null);
            if( error == 7 ) {
                UiFunctions.showBlockedError(context);
            }
            else if( error == 9) {
                UiFunctions.showNoDeviceError(context);
            }
            else if( error == 5) {
                UiFunctions.showMajorVersionError(context, true);
            }
            else if( error == 1) {
                UiFunctions.showErrorDialog(context);
            }
            else {
                UiFunctions.showErrorCode(context, error, null);
            }
        }
    }
}
