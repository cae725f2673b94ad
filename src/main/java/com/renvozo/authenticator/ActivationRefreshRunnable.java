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
        // This wraps refreshState so it can run wherever a Runnable is accepted.
        this.owner.refreshState();
    }
}
