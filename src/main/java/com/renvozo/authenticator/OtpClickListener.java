package com.renvozo.authenticator;

import android.view.View;

final class OtpClickListener implements View.OnClickListener {

    final viewOtp context;

    OtpClickListener(viewOtp viewOtp){
        context = viewOtp;
    }
   
    @Override
    public final void onClick(View v) {
        // Leaves through the same path the timer uses when it finishes.
        context.returnToServices();
    }
}
