package com.renvozo.authenticator;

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
            UiFunctions.updateResources(services);
        }

        // otpPending records network availability at tap time. pendingCount holds the tapped
        // position and serves as the service index. otpUrl is cleared so a previous service's URL
        // is not reused.
        services.otpPending = UiFunctions.isNetworkAvailable(services);
        services.pendingCount = position;
        services.baseUrl = UiFunctions.tokenManager.getServiceDescription(services.pendingCount);
        services.otpUrl = "";

        UiFunctions.dialogInProgress.set(true);
        IwLibFunctions.offlineOtpReady.set(false);

        // Rank and startedAt are set before the dialog because ServiceContinueDialogClickListener
        // reads them after the user answers.
        if (IwLibFunctions.shouldSynchronize(services.pendingCount)) {
            IwLibFunctions.setServiceRank(services.pendingCount);
            services.startedAt = IwLibFunctions.allowOnlineOtp();

            UiFunctions.showConfirmDialog(services, services.getString(R.string.msg_asksynchro),
                    new SynchroDialogClickListener(this), new ServiceContinueDialogClickListener(this));
        }
        else {
            IwLibFunctions.setServiceRank(services.pendingCount);
            services.startedAt = IwLibFunctions.allowOnlineOtp();

            // The online path needs network and startedAt == 1. A non-empty baseUrl starts the
            // scanner; an empty one requests the OTP directly. Otherwise the offline screen opens,
            // as the PIN screen when enableOfflinePin is true.
            if (services.otpPending && services.startedAt == 1) {
                if (services.baseUrl.compareTo("") != 0) {
                    UiFunctions.scannerActive = true;
                    new com.google.zxing.integration.android.IntentIntegrator(services).initiateScan(com.google.zxing.integration.android.IntentIntegrator.QR_CODE_TYPES);
                }
                else {
                    services.requestOtp();
                }
            }
            else {
                final Intent intent = new Intent(services, IwLibFunctions.enableOfflinePin(services) ? viewOtpEnterPin.class : viewOtp.class);
                intent.putExtra("servicePos", services.pendingCount);
                services.startActivity(intent);
            }
        }
    }
}
