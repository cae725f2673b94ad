package com.renvozo.authenticator;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

final class EnterPinServicesDialogListener implements DialogInterface.OnClickListener {

    final viewOtpEnterPin context;

    EnterPinServicesDialogListener(viewOtpEnterPin viewOtpEnterPin){
        context = viewOtpEnterPin;
    }
   
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Intent i = new Intent(context, viewServices.class);
        // Starts services as a new task, cleared first on API 11 and later, then closes this
        // screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(i);
        context.finish();
    }
}
