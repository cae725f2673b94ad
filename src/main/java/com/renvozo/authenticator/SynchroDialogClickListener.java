package com.renvozo.authenticator;

import android.content.DialogInterface;
import android.content.Intent;

final class SynchroDialogClickListener implements DialogInterface.OnClickListener {
    final ServiceSelectionListener parent;

    SynchroDialogClickListener(ServiceSelectionListener listener) {
        parent = listener;
    }

    /**
     * Opens viewSynchronize; the service selection flow does not continue from here.
     */
    public void onClick(final DialogInterface dialogInterface, int which) {
        final Intent intent = new Intent(parent.services, viewSynchronize.class);
        parent.services.startActivity(intent);
    }
}
