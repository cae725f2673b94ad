package com.renvozo.authenticator;

import android.view.View;

final class EnterPinNextListener implements View.OnClickListener {

    final viewOtpEnterPin context;

    EnterPinNextListener(viewOtpEnterPin viewOtpEnterPin){
        context = viewOtpEnterPin;
    }
   
    @Override
    public final void onClick(View view) {
        // Switching layouts is handled entirely by the activity.
        context.showFingerprintLayout();
    }
}
