package com.renvozo.authenticator;

import android.view.View;

final class EnterPinBackListener implements View.OnClickListener {

    final viewOtpEnterPin context;

    EnterPinBackListener(viewOtpEnterPin viewOtpEnterPin){
        context = viewOtpEnterPin;
    }
   
    @Override
    public final void onClick(View view) {
        // Going back is handled entirely by the activity.
        context.showPinEntry();
    }
}
