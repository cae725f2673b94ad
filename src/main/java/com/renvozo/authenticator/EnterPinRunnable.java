package com.renvozo.authenticator;

/**
 * Runnable running the enter PIN task
 */
final class EnterPinRunnable implements Runnable {

    final modalActivationEnterPin owner;

    EnterPinRunnable(modalActivationEnterPin pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void run() {
        // Disarms the exit armed by the first Back press.
        this.owner.exitArmed = false;
    }
}
