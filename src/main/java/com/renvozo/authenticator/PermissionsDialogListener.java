package com.renvozo.authenticator;

import android.content.DialogInterface;

/**
 * OK and Cancel button of the permissions rationale dialog: OK asks again for the missing
 * permissions, Cancel closes the dialog.
 */
final class PermissionsDialogListener implements DialogInterface.OnClickListener
{
    final iwMainActivity activity;

    PermissionsDialogListener(iwMainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.requestMissingPermissions();
        } else {
            dialogInterface.dismiss();
        }
    }
}
