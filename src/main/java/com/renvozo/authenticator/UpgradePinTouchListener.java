package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the PIN upgrade screen that hides the soft keyboard when the attached view is
 * touched.
 */
final class UpgradePinTouchListener implements View.OnTouchListener {
    final viewUpgradePin pin;

    UpgradePinTouchListener(viewUpgradePin upgradePin) {
        pin = upgradePin;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        UiFunctions.hideKeyboardIfFocused(pin);
        return true;
    }
}
