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

        // hasNetwork records network availability at tap time. servicePos holds the tapped
        // position and serves as the service index. otpUrl is cleared so a previous service's URL
        // is not reused.
        services.hasNetwork = UiFunctions.isNetworkAvailable(services);
        services.servicePos = position;
        services.baseUrl = UiFunctions.tokenManager.getServiceDescription(services.servicePos);
        services.otpUrl = "";

        UiFunctions.dialogInProgress.set(true);
        IwLibFunctions.offlineOtpReady.set(false);

        // Rank and startedAt are set before the dialog because ServiceContinueDialogClickListener
        // reads them after the user answers.
        if (IwLibFunctions.shouldSynchronize(services.servicePos)) {
            IwLibFunctions.setServiceRank(services.servicePos);
            services.startedAt = IwLibFunctions.allowOnlineOtp();

            UiFunctions.showConfirmDialog(services, services.getString(R.string.msg_asksynchro),
                    new SynchroDialogClickListener(this), new ServiceContinueDialogClickListener(this));
        }
        else {
            IwLibFunctions.setServiceRank(services.servicePos);
            services.startedAt = IwLibFunctions.allowOnlineOtp();

            // The online path needs network and startedAt == 1. A non-empty baseUrl starts the
            // scanner; an empty one requests the OTP directly. Otherwise the offline screen opens,
            // as the PIN screen when enableOfflinePin is true.
            if (services.hasNetwork && services.startedAt == 1) {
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
                intent.putExtra("servicePos", services.servicePos);
                services.startActivity(intent);
            }
        }
    }
}
