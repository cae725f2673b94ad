/*
 * Dialog button listener that asks iwMainActivity to request the stored permission for the stored
 * activity when clicked, always with request code 880, the same code viewAbout uses for its
 * fingerprint permission request.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.content.DialogInterface;

final class ActivityClickListener implements DialogInterface.OnClickListener
{
    final Activity activity;
    final String permission;
    final int requestCode;

    ActivityClickListener(Activity activity, String permission) {
        super();
        this.activity = activity;
        this.permission = permission;
        this.requestCode = 880;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        iwMainActivity.requestPermission(this.activity, this.permission, this.requestCode);
    }
}
