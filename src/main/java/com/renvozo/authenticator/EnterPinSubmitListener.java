package com.renvozo.authenticator;

import android.content.Intent;
import android.view.View;

final class EnterPinSubmitListener implements View.OnClickListener {

    final viewOtpEnterPin context;

    EnterPinSubmitListener(viewOtpEnterPin viewOtpEnterPin){
        context = viewOtpEnterPin;
    }
   
    @Override
    public final void onClick(View v) {
        UiFunctions.hideKeyboardSafely(context);
        UiFunctions.dialogInProgress.set(true);
        // Network state and the online mode are read on every tap, before the empty check.
        context.pinText = context.pinField.getText().toString();
        context.hasNetwork = UiFunctions.isNetworkAvailable(context);
        context.otpType = IwLibFunctions.allowOnlineOtp();

        if(!IwLibFunctions.isValidPinLength(context.pinText)){
            UiFunctions.showNeutralDialog(context,context.getString(R.string.err_pinempty), null);
        }
        else {
            UiFunctions.logDebug("viewOtpEnterPin - hasNetwork is: " + context.hasNetwork);
            // Goes online only with network and allowOnlineOtp returning 1. Otherwise the PIN is
            // stored and viewOtp opens with the service position.
            if ( context.hasNetwork && context.otpType == 1 ) {
                IwLibFunctions.setPin(context.pinText);
                UiFunctions.showActionDialog(context, 80, context.otpHandler);
            }
            else{
                IwLibFunctions.setPin(context.pinText);
                final Intent nextActivity = new Intent(context, viewOtp.class);
                nextActivity.putExtra("servicePos", context.servicePos);
                context.startActivity(nextActivity);
                context.finish();
            }
        }
    }
}
