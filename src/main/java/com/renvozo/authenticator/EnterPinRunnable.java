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
        // This lets enterPinTask run wherever a Runnable is accepted.
        this.owner.enterPinTask();
    }
}
