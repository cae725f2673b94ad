package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class EnterPinHandler extends Handler {

    final viewOtpEnterPin context;

    EnterPinHandler(viewOtpEnterPin viewOtpEnterPin){
        super();
        context = viewOtpEnterPin;
    }

    @Override
    public final void handleMessage(Message msg) {

        int error = msg.getData().getInt("error");

        if(error == 0){
            // Only pin modes 0, 1 and 8 are handled; any other mode does nothing.
            final long pinMode = IwLibFunctions.getPinMode();
            if(pinMode == 0){
                    IwLibFunctions.setPin("");
                    // Without network in mode 0, the OTP screen opens directly.
                    if( context.hasNetwork ) {
                        context.startOtpAction();
                    } else {
                        final Intent nextActivity = new Intent(context, viewOtp.class);
                        context.startActivity(nextActivity);
                    }
            }
            else if(pinMode == 1) {
                // Mode 1 uses the PIN unless both a bio key and a fingerprint are present, in
                // which case it uses bioKey.
                if( !context.hasBioKey || !context.hasFingerprint ){
                    // An empty value or no network ends here silently, with no dialog.
                    if (!context.pinText.isEmpty() && context.hasNetwork) {
                        IwLibFunctions.setPin(context.pinText);
                        context.startOtpAction();
                    }
                }
                else {
                    if( !context.bioKey.isEmpty() && context.hasNetwork) {
                        IwLibFunctions.setBioKey(context.bioKey);
                        context.startOtpAction();
                    }
                }
            }
            else if(pinMode == 8){
                // Mode 8 always uses bioKey and likewise does nothing when it is empty or offline.
                if( !context.bioKey.isEmpty() && context.hasNetwork) {
                    IwLibFunctions.setBioKey(context.bioKey);
                    context.startOtpAction();
                }
            }
        }
        else if(error == 26){
            if( context.hasBioKey ) UiFunctions.showRegisterBioKeyRequired(context);
            else UiFunctions.showBioKeyNotCompliant(context);
        }
        else if( error == 9 ){
            UiFunctions.showNoDeviceError(context);
        } else if( error == 5 ){
            UiFunctions.showMajorVersionError(context, false);
        } else if( error == 7 ){
            UiFunctions.showBlockedError(context);
        }
        else context.onOtpError();
    }
}
