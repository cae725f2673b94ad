/*
 * Sends any click on its view to viewAddServiceDefinePin.returnToAddService; the clicked view
 * itself is not used.
 */
package com.renvozo.authenticator;

import android.view.View;

final class AddServiceDefinePinUpClickListener implements View.OnClickListener {
    final viewAddServiceDefinePin definePin;

    AddServiceDefinePinUpClickListener(final viewAddServiceDefinePin activity) {
        super();
        this.definePin = activity;
    }

    public final void onClick(final View view) {
        this.definePin.returnToAddService();
    }

}
