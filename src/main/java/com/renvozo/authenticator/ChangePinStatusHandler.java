package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

final class ChangePinStatusHandler extends Handler {

    final viewChangePin context;

    ChangePinStatusHandler(viewChangePin context){
        super();
        this.context = context;
    }

    @Override
    public final void handleMessage(Message msg) {

        int error = msg.getData().getInt("error");
        // Cleared on every result, success or not, before branching.
        context.oldPin = "";

        if(error==0)
        {
            // newPin still holds the new PIN entered in ChangePinClickListener.
            IwLibFunctions.setPin(context.newPin);
            UiFunctions.showActionDialog(context, 2, context.syncStartHandler);
        }
        else if( error == 5) {
            UiFunctions.showMajorVersionError(context, true);
        }
        else if( error == 7 ){
            UiFunctions.showBlockedError(context);
        }
        else if( error == 9 ){
            UiFunctions.showNoDeviceError(context);
        }
        else {
            UiFunctions.showErrorCode(context, error, null);
        }
    }
}
