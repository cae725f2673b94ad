package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class ServicesResultHandler extends Handler {
    final viewServices services;

    ServicesResultHandler(viewServices servicesView) {
        super();
        services = servicesView;
    }

    @Override
    public final void handleMessage(Message msg) {
        // A missing "error" entry reads as 0 and counts as success.
        final int error = msg.getData().getInt("error");

        if (error == 0) {
            Intent intent = null;

            final int pinMode = (int)IwLibFunctions.getPinMode();
            // Pin mode 0 needs no PIN. The stored PIN is cleared, and when hasNetwork is set,
            // requestRefresh runs action 80 instead of opening viewOtp.
            if (pinMode == 0) {
                IwLibFunctions.setPin("");
                IwLibFunctions.setServiceRank(services.servicePos);

                if (services.hasNetwork) {
                    services.requestRefresh();
                    return;
                }

                intent = new Intent(services, viewOtp.class);
            } else if (pinMode == 1 || pinMode == 9 || pinMode == 8) {
                if (services.otpUrl.isEmpty() && services.hasNetwork) {
                    intent = new Intent(services, viewOtpEnterPin.class);
                    intent.putExtra("pinmode", pinMode);
                    intent.putExtra("servicePos", services.servicePos);
                }
                else {
                    intent = new Intent(services, viewOtpEnterPin.class);
                    intent.putExtra("finalAuthURL", services.otpUrl);
                    intent.putExtra("pinmode", pinMode);
                    intent.putExtra("servicePos", services.servicePos);
                }
            }

            services.startActivity(intent);
        } else if (error == 26) {
            if (services.hasFingerprint) {
                UiFunctions.showRegisterBioKeyRequired(services);
            }
            else {
                UiFunctions.showBioKeyNotCompliant(services);
            }
        } else if (error == 9) {
            UiFunctions.showNoDeviceError(services);
        } else if (error == 5) {
            UiFunctions.showMajorVersionError(services, false);
        } else if (error == 7) {
            UiFunctions.showBlockedError(services);
        } else {
            services.showOnlineOtpError();
        }
    }
}
