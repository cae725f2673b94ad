package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class OtpEnterPinResultHandler extends Handler {

    final viewOtpEnterPin context;

    OtpEnterPinResultHandler(viewOtpEnterPin viewOtpEnterPin){
        super();
        context = viewOtpEnterPin;
    }

    @Override
    public final void handleMessage(Message msg) {

        int error = msg.getData().getInt("error");

        if(error == 0)
        {
            final String otp = IwLibFunctions.getLastOtp(context);
            // An empty OTP counts as a failure even though the call reported success.
            if( !otp.equals( "" ) ){
                // With a finalAuthUrl, the OTP goes straight to authentication; otherwise viewOtp
                // shows it and this screen closes.
                if( context.finalAuthUrl != null && !context.finalAuthUrl.isEmpty() ) viewServices.authenticateOtp(context, context.finalAuthUrl, otp);
                else {
                    final Intent nextActivity = new Intent(context, viewOtp.class);
                    nextActivity.putExtra("otp", otp);
                    context.startActivity(nextActivity);
                    context.finish();
                }
            }
            else context.onOtpError();
        }
        else if(error == 4){
            context.onPinError();
        }
        else if( error == 9 ){
            UiFunctions.showNoDeviceError(context);
        }
        else if( error == 5 ){
            UiFunctions.showMajorVersionError(context, false);
        }
        else if( error == 190){
            context.startPinAction();
        }
        else{
            // Only errors other than 4, 9, 5 and 190 clear the PIN field.
            context.pinField.setText("");
            if( error == 7 ){
                UiFunctions.showBlockedError(context);
            }
            else context.onOtpError();
        }
    }
}
