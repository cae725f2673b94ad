package com.renvozo.authenticator;

/**
 * Posted for 3000 ms after a first back press; clears the pending exit when it runs.
 */
final class UpgradePinRunnable implements Runnable {
    final viewUpgradePin pin;

    UpgradePinRunnable(viewUpgradePin upgradePin) {
        pin = upgradePin;
    }

    @Override
    public final void run() {
        viewUpgradePin.resetExitPending(pin);
    }
}
