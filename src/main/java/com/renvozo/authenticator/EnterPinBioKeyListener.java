package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Build;
import android.view.View;

final class EnterPinBioKeyListener implements View.OnClickListener {

    final viewOtpEnterPin context;

    EnterPinBioKeyListener(viewOtpEnterPin viewOtpEnterPin){
        context = viewOtpEnterPin;
    }
   
    @Override
    public final void onClick(View view) {
        final Intent nextActivity = new Intent(context, viewRegisterBioKey.class);
        // Keeps the registration screen off the back stack; this screen closes after starting it.
        nextActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // CLEAR_TASK is added only on API 16 and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(nextActivity);
        context.finish();
    }
}
