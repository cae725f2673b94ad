/*
 * Dialog button action shared by the OTP PIN screen and the push authentication screen. What it
 * does depends on the runtime type of the activity it was built with. An activity of any other
 * type gets no action at all.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

/**
 * Action to switch PIN or BioKey on the viewOtpEnterPin and modalPushAuthenticate screen
 */
final class BioSwitchPinListener implements DialogInterface.OnClickListener {
    /**
     * Read only for viewOtpEnterPin. Nonzero sends the user to the services list instead of
     * performing the PIN switch.
     */
    final long hasNoPin;
    final Activity activity;

    BioSwitchPinListener(Activity pActivity, long pHasNoPin) {
        this.activity    = pActivity;
        this.hasNoPin    = pHasNoPin;
    }

    /**
     * On viewOtpEnterPin with a non-zero value, move to the services list;
     * otherwise click the bio_switch_pin_button button
     */
    @Override
    public final void onClick(final DialogInterface iDialog, final int iID) {
        if (this.activity instanceof viewOtpEnterPin) {
            if (this.hasNoPin != 0) {
                Intent openServices = new Intent(this.activity, viewServices.class);

                openServices.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // CLEAR_TASK needs API level 11; below that only NEW_TASK is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    openServices.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                this.activity.startActivity(openServices);
                this.activity.finish();
            } else {
                TextView bioSwitch = (TextView) this.activity.findViewById(R.id.bio_switch_pin_button);
                // Clicking the switch view reuses whatever click handling that screen attached to
                // it, rather than repeating it here.
                bioSwitch.performClick();

                UiFunctions.toggleKeyboard(this.activity);
            }
        }

        // hasNoPin is not checked on this screen, so the switch click and the keyboard toggle
        // always run.
        if (this.activity instanceof modalPushAuthenticate) {
            TextView switchPin = (TextView) this.activity.findViewById(R.id.bio_switch_pin_button);
            switchPin.performClick();
            UiFunctions.toggleKeyboard(this.activity);
        }
    }
}
