package com.renvozo.authenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class OtpDialogClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final String otp;

    OtpDialogClickListener(Activity act, String code) {
        activity = act;
        otp = code;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, int which) {
        final Intent gotoHotpActivity = new Intent(activity, viewOtp.class);
        gotoHotpActivity.putExtra("otp", otp);
        activity.startActivity(gotoHotpActivity);

        // Closes the calling screen after opening viewOtp, except viewServices, which stays
        // beneath it.
        if (!(activity instanceof viewServices)) {
            activity.finish();
        }
    }
}
