package com.renvozo.authenticator;

import android.content.DialogInterface;

final class OtpExitDialogListener implements DialogInterface.OnClickListener {

    final viewOtp context;

    OtpExitDialogListener(viewOtp viewOtp){
        context = viewOtp;
    }
   
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any dialog button finishes the OTP screen.
        context.finish();
    }
}
