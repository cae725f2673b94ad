package com.renvozo.authenticator;

import android.view.View;

final class EnterPinHelpListener implements View.OnClickListener {

    final viewOtpEnterPin context;

    EnterPinHelpListener(viewOtpEnterPin viewOtpEnterPin){
        context = viewOtpEnterPin;
    }
   
    @Override
    public final void onClick(View v) {
        // The up arrow does what Back does.
        context.goToServices();
    }
}
