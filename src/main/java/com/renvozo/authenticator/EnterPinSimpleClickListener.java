/*
 * Any click on its view calls viewAddServiceEnterPin.returnToAddService; the clicked view is not
 * used.
 */
package com.renvozo.authenticator;

import android.view.View;

final class EnterPinSimpleClickListener implements View.OnClickListener {
    final viewAddServiceEnterPin enterPin;

    EnterPinSimpleClickListener(final viewAddServiceEnterPin activity) {
        super();
        this.enterPin = activity;
    }

    public final void onClick(final View view) {
        this.enterPin.returnToAddService();
    }

}
