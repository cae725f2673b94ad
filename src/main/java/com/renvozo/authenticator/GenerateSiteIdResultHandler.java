package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class GenerateSiteIdResultHandler extends Handler {

    final viewGenerateSiteId context;

    GenerateSiteIdResultHandler(viewGenerateSiteId context){
        super();
        this.context = context;
    }

    @Override
    public final void handleMessage(Message msg) {

        int error = msg.getData().getInt("error");
        // Cleared on every result, before branching.
        context.pinText="";

        if(error==0)
        {
            final Intent intent = new Intent(context,viewGenerateSiteIdResult.class);
            context.startActivity(intent);
        }
        else if( error == 9 ){
            UiFunctions.showNoDeviceError(context);

        }
        else if(error == 4 )
        {
            context.pinInput.setText("");
            UiFunctions.showErrorCode(context, error, null);
            UiFunctions.showKeyboard(context, null);
        }
        else {
            UiFunctions.showErrorCode(context, error, null);
        }
    }
}
