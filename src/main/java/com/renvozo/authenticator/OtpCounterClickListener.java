package com.renvozo.authenticator;

import android.view.View;

final class OtpCounterClickListener implements View.OnClickListener {

    final viewOtp context;

    OtpCounterClickListener(viewOtp viewOtp){
        context = viewOtp;
    }
   
    @Override
    public final void onClick(View view) {
        // Only copyView reacts: it changes colour and copies otpValue to the clipboard.
        if(view==context.copyView){
            context.copyView.setTextColor( -15926779 );
            UiFunctions.copyToClipboard(context, context.otpValue);
        }
    }
}
