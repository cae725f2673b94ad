package com.renvozo.authenticator;

/**
 * Posted so that service PIN mode is set up from run() rather than inline.
 */
final class UpgradePinRunnable implements Runnable {
    final viewUpgradePin pin;

    UpgradePinRunnable(viewUpgradePin upgradePin) {
        pin = upgradePin;
    }

    @Override
    public final void run() {
        pin.initServicePinMode();
    }
}
