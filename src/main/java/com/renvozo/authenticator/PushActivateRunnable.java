package com.renvozo.authenticator;

/**
 * Posted 200 ms after modalPushActivate starts in PIN mode: focuses the PIN field and shows the
 * keyboard.
 */
final class PushActivateRunnable implements Runnable {

    final modalPushActivate owner;

    PushActivateRunnable(modalPushActivate pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final void run() {
        UiFunctions.showKeyboard(this.owner, this.owner.findViewById(R.id.pin));
    }
}
