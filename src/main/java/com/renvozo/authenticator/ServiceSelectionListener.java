package com.renvozo.authenticator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ServiceSelectionListener implements AdapterView.OnItemClickListener {
    final viewServices services;

    ServiceSelectionListener(viewServices servicesView) {
        services = servicesView;
    }

    @Override
    public final void onItemClick(AdapterView<?> container, View view, int position, long id) {
        // Reloads UiFunctions resources from this activity when they are null, before anything
        // below uses them.
        if (UiFunctions.getResources() == null) {
            UiFunctions.logDebug("viewServices onResume getResources == null");
            UiFunctions.updateResources((Activity) services);
        }

        // otpPending records network availability at tap time. pendingCount holds the tapped
        // position and serves as the service index. otpUrl is cleared so a previous service's URL
        // is not reused.
        services.otpPending = UiFunctions.isNetworkAvailable(services);
        services.pendingCount = position;
        services.baseUrl = UiFunctions.tokenManager.getWaitMessage(services.pendingCount);
        services.otpUrl = "";

        UiFunctions.scannerActive.set(true);
        PushPreferences.offlineOtpReady.set(false);

        // Rank and startedAt are set before the dialog because ServiceContinueDialogClickListener
        // reads them after the user answers.
        if (PushPreferences.shouldSynchronize(services.pendingCount)) {
            PushPreferences.setServiceRank(services.pendingCount);
            services.startedAt = PushPreferences.allowOnlineOtp();

            UiFunctions.showConfirmDialog(services, services.getString(R.string.msg_asksynchro),
                    new SynchroDialogClickListener(this), new ServiceContinueDialogClickListener(this));
        }
        else {
            PushPreferences.setServiceRank(services.pendingCount);
            services.startedAt = PushPreferences.allowOnlineOtp();

            // The online path needs network and startedAt == 1. A non-empty baseUrl starts the
            // scanner; an empty one requests the OTP directly. Otherwise the offline screen opens,
            // as the PIN screen when enableOfflinePin is true.
            if (services.otpPending && services.startedAt == 1) {
                if (services.baseUrl.compareTo("") != 0) {
                    UiFunctions.scanRequested = true;
                    new com.google.zxing.d.a.a(services).a(com.google.zxing.d.a.a.c);
                }
                else {
                    services.requestOtp();
                }
            }
            else {
                final Intent intent = new Intent(services, PushPreferences.enableOfflinePin(services) ? viewOtpEnterPin.class : viewOtp.class);
                intent.putExtra("servicePos", services.pendingCount);
                services.startActivity(intent);
            }
        }
    }
}
