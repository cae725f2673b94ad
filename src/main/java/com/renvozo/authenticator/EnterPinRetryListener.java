package com.renvozo.authenticator;

import android.content.DialogInterface;

final class EnterPinRetryListener implements DialogInterface.OnClickListener {

    final viewOtpEnterPin context;

    EnterPinRetryListener(viewOtpEnterPin viewOtpEnterPin){
        context = viewOtpEnterPin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button retries PIN entry, as error 190 does.
        context.startPinAction();
    }
}
