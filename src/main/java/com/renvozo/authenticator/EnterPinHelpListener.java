package com.renvozo.authenticator;

import android.view.View;

final class EnterPinHelpListener implements View.OnClickListener {

    final viewOtpEnterPin context;

    EnterPinHelpListener(viewOtpEnterPin viewOtpEnterPin){
        context = viewOtpEnterPin;
    }
   
    @Override
    public final void onClick(View v) {
        // Help is handled entirely by the activity.
        context.onPinEntryHelp();
    }
}
