package com.renvozo.authenticator;

import android.content.DialogInterface;

final class EnterPinCancelListener implements DialogInterface.OnClickListener {

    final viewOtpEnterPin context;

    EnterPinCancelListener(viewOtpEnterPin viewOtpEnterPin){
        context = viewOtpEnterPin;
    }
   
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button closes the PIN screen.
        context.finish();
    }
}
