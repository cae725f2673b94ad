package com.renvozo.authenticator;

import android.os.Handler;
import android.os.Message;

final class GenerateSiteIdHandler extends Handler {

    final viewGenerateSiteId context;

    GenerateSiteIdHandler(viewGenerateSiteId context){
        super();
        this.context = context;
    }

    @Override
    public final void handleMessage(Message msg) {

        int error = msg.getData().getInt("error");

        if(error==0)
        {
            IwLibFunctions.setPin(context.pinText);
            UiFunctions.showActionDialog(context, 60, context.finalizeHandler);
        }
        else if( error == 9 ){
            UiFunctions.showNoDeviceError(context);
        }
        else {
            // Any other failure clears the PIN and reopens the keyboard for a new try.
            context.pinInput.setText("");
            UiFunctions.showErrorCode(context, error, null);
            UiFunctions.showKeyboard(context, null);
        }
    }
}
