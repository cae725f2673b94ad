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
        // This lets definePinTask run wherever a Runnable is accepted.
        this.owner.definePinTask();
    }
}
