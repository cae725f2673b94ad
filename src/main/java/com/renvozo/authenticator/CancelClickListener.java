package com.renvozo.authenticator;

import android.content.DialogInterface;

/**
 * No-op dialog action; the dialog closes itself
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

    CancelClickListener() {
    }

    /**
     * Left empty because the dialog button dismisses the dialog on its own.
     */
    @Override
    public final void onClick(final DialogInterface iDialog, final int iID) {
    }
}
