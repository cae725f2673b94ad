package com.renvozo.authenticator;

/**
 * Runnable to refresh the activation dialog
 */
final class ActivationRefreshRunnable implements Runnable {

    final modalActivation owner;

    ActivationRefreshRunnable(modalActivation pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void run() {
        // Disarms the exit armed by the first Back press.
        this.owner.exitArmed = false;
    }
}
