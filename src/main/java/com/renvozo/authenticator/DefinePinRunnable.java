package com.renvozo.authenticator;

/**
 * Runnable running the PIN definition task
 */
final class DefinePinRunnable implements Runnable {

    final modalActivationDefinePin owner;

    DefinePinRunnable(modalActivationDefinePin pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void run() {
        // Disarms the exit armed by the first Back press.
        this.owner.exitArmed = false;
    }
}
