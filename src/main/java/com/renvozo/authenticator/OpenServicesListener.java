/*
 * Dialog click listener that dismisses the dialog, opens viewServices and finishes the activity,
 * for any button. UiFunctions.showErrorDialog uses it as its OK handler.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class OpenServicesListener implements DialogInterface.OnClickListener {

    final Activity activity;

    OpenServicesListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(activity, viewServices.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
