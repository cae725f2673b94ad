/*
 * On a click it hides the keyboard, then runs validatePin, the same check the Done key triggers in
 * the editor listener.
 */
package com.renvozo.authenticator;

import android.view.View;

final class DefinePinConfirmClickListener implements View.OnClickListener {
    final viewAddServiceDefinePin definePin;

    DefinePinConfirmClickListener(final viewAddServiceDefinePin activity) {
        super();
        this.definePin = activity;
    }

    public final void onClick(final View view) {
        UiFunctions.hideKeyboardSafely(this.definePin);
        this.definePin.validatePin();
    }

}
