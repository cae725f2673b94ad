package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class OtpResultHandler extends Handler {
    final viewServices services;

    OtpResultHandler(viewServices servicesView) {
        super();
        services = servicesView;
    }

    @Override
    public final void handleMessage(Message msg) {
        final int error = msg.getData().getInt("error");

        // Success with an empty last OTP falls through to the error below, as does any error other
        // than 190.
        if (error == 0) {
            final String otpSrv = IwLibFunctions.getLastOtp(services);
            if (!otpSrv.equals("")) {
                // When otpUrl is set, the OTP goes to authenticateOtp; otherwise viewOtp shows it.
                if (!services.otpUrl.isEmpty()) {
                    viewServices.authenticateOtp(services, services.otpUrl, otpSrv);
                }
                else {
                    final Intent intent = new Intent(services, viewOtp.class);
                    intent.putExtra("servicePos", services.servicePos);
                    intent.putExtra("otp", otpSrv);
                    services.startActivity(intent);
                }
                return;
            }
        } else if (error == 190) {
            services.requestOtp();
            return;
        }

        services.showOnlineOtpError();
    }
}
